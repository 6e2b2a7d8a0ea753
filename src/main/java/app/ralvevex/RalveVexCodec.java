package app.ralvevex;

import app.brush.BrushSnapshot;
import paint.PaintEngine;
import stroke.Layer;
import stroke.Point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RalveVexCodec {
    private String header = "RalveVex";
    public int fileVersion;

    public long timestamp;


    private int layerCount;
    private int formatVersion = 2;

    protected void log(String tag, String message) {
    }

    public void readInfo(BrushSnapshot s, DataInputStream in) throws IOException {
        s.type = in.readInt();
        s.size = in.readFloat();
        s.color = in.readInt();

        s.alpha = in.readInt();


        s.hardness = in.readInt();

        s.seed = in.readLong();
        s.spacing = in.readInt();
        s.style = in.readInt();
        s.antiAlias = in.readBoolean();
        s.dither = in.readBoolean();
        s.eraser = in.readBoolean();
        s.blendMode = in.readInt();
    }

    public void readVersion(DataInputStream in) {
        try {
            {
                fileVersion = in.readInt();// file version
                log(header, "file version " + fileVersion);
                if (fileVersion == 1 || fileVersion == 2) {
                    in.readInt();

                    // document info
                    timestamp = in.readLong();
                    for (int i = 2; i < 12; ++i) {//reserve
                        in.readInt();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void readDocument(PaintEngine p, DataInputStream in) {
        this.readVersion(in);
        this.readSettings(p, in);
        this.readLayers(p, in);
    }

    public void readSettings(PaintEngine p, DataInputStream in) {
        try {
            {
                if (fileVersion == 1 || fileVersion == 2) {//settings info
                    p.width = in.readInt();
                    p.height = in.readInt();
                    p.setHasBackground(in.readBoolean());
                    p.setBackgroundColor(in.readInt());
                    for (int i = 4; i < 20; ++i) {
                        in.readInt();//reserve
                    }

                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void readPoint(Point p, int floatExtraSize, DataInputStream in) throws IOException {
        // read point
        p.x = in.readFloat();
        p.y = in.readFloat();

        // read extra if exist
        if (floatExtraSize > 0) {
            // grow the buffer as values arrive so its size follows the data actually present
            float[] extra = new float[Math.min(floatExtraSize, 16)];
            for (int j = 0; j < floatExtraSize; ++j) {
                if (j == extra.length) {
                    extra = Arrays.copyOf(extra, (int) Math.min((long) floatExtraSize, 2L * extra.length));
                }
                extra[j] = in.readFloat();
            }
            p.extra = extra;
        }
    }

    public void readLayer(Layer l, DataInputStream in) throws IOException {
        // read brush
        BrushSnapshot s = new BrushSnapshot();
        readInfo(s, in);
        l.snapshot = s;
        int size = in.readInt();
        final int floatExtraSize = in.readInt();
        for (int i = 0; i < size; ++i) {
            Point p = new Point();
            readPoint(p, floatExtraSize, in);
            l.points.add(p);
        }
    }

    public void readLayers(PaintEngine p, DataInputStream in) {
        try {
            layerCount = in.readInt();
            for (int i = 0; i < layerCount; ++i) {
                Layer l = new Layer();
                readLayer(l, in);
                p.addStroke(l);
                p.brushStyle = l.snapshot.style;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeInfo(BrushSnapshot s, DataOutputStream out) throws IOException {
        // write brush
        out.writeInt(s.type);
        out.writeFloat(s.size);
        out.writeInt(s.color);
        out.writeInt(s.alpha);

        out.writeInt(s.hardness);
        out.writeLong(s.seed);
        out.writeInt(s.spacing);
        out.writeInt(s.style);
        out.writeBoolean(s.antiAlias);
        out.writeBoolean(s.dither);
        out.writeBoolean(s.eraser);
        out.writeInt(s.blendMode);
    }

    public void writeVersion(DataOutputStream out) throws IOException {
        // write head and version
        out.writeInt(this.formatVersion);

        // document info and settings
        if (formatVersion == 1 || formatVersion == 2) {
            out.writeInt(12);

            // document info
            out.writeLong(System.currentTimeMillis());
            for (int i = 2; i < 12; ++i) {
                out.writeInt(0);
            }

        }
    }

    public void writeSettings(PaintEngine p, DataOutputStream out) throws IOException {
        // write document settings
        if (formatVersion == 1 || formatVersion == 2) {
            out.writeInt(p.width);
            out.writeInt(p.height);
            out.writeBoolean(p.hasBackground());
            out.writeInt(p.getBackgroundColor());
            for (int i = 4; i < 20; ++i) {
                out.writeInt(0);
            }
        }
    }

    public void writeDocument(PaintEngine p, DataOutputStream out) throws IOException {
        this.writeVersion(out);
        this.writeSettings(p, out);
        this.writeLayers(p, out);
    }

    public void writePoint(Point b, DataOutputStream out) throws IOException {
        out.writeFloat(b.x);
        out.writeFloat(b.y);
        if (b.extra != null) {
            for (int strokeExtraCount = 0; strokeExtraCount < b.extra.length; ++strokeExtraCount) {
                out.writeFloat(b.extra[strokeExtraCount]);
            }
        }
    }

    public void writeLayer(Layer layer, DataOutputStream out) throws IOException {
        // write brush
        this.writeInfo(layer.snapshot, out);

        out.writeInt(layer.points.size());
        float a[] = layer.points.isEmpty() ? null : layer.points.get(0).extra;
        out.writeInt(a != null ? a.length : 0);
        for (Point p : layer.points) {
            writePoint(p, out);
        }
    }

    public void writeLayers(PaintEngine p, DataOutputStream out) throws IOException {
        out.writeInt(p.getStrokeCount());
        for (Layer l : p.getStrokes()) {
            writeLayer(l, out);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
