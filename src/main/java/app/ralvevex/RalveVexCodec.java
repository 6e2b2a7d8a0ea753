/*
 * Reads and writes a painting as a big-endian binary stream: a version header, canvas settings,
 * then layers that each hold a brush snapshot and a list of points. readDocument and writeDocument
 * run the three sections in the same order, and each reader mirrors its writer field by field, so
 * a change on one side must be made on the other. readVersion sets fileVersion, which readSettings
 * checks, while formatVersion decides what the writers emit. Any throwable raised in readVersion,
 * readSettings or readLayers is rethrown unchecked through sneakyThrow.
 */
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
    private String logTag = "RalveVex";
    /**
     * Set by readVersion and consulted by readSettings; it keeps the last read value until the
     * next readVersion.
     */
    public int fileVersion;

    public long timestamp;


    private int layerCount;
    /**
     * Stamped by writeVersion; only the values 1 and 2 make the writers emit the header and
     * settings blocks.
     */
    private int formatVersion = 2;

    protected void log(String tag, String message) {
    }

    public void readBrush(BrushSnapshot snapshot, DataInputStream in) throws IOException {
        // Fields are read in the exact order writeBrush writes them: seven ints, one float, one
        // long and three booleans, 43 bytes in all.
        snapshot.type = in.readInt();
        snapshot.size = in.readFloat();
        snapshot.color = in.readInt();

        snapshot.alpha = in.readInt();


        snapshot.hardness = in.readInt();

        snapshot.seed = in.readLong();
        snapshot.spacing = in.readInt();
        snapshot.style = in.readInt();
        snapshot.antiAlias = in.readBoolean();
        snapshot.dither = in.readBoolean();
        snapshot.eraser = in.readBoolean();
        snapshot.blendMode = in.readInt();
    }

    public void readVersion(DataInputStream in) {
        try {
            {
                fileVersion = in.readInt();// file version
                log(logTag, "file version " + fileVersion);
                // For any other version only this one int is consumed, and readSettings then reads
                // nothing either.
                if (fileVersion == 1 || fileVersion == 2) {
                    // Reads the int that writeVersion writes as 12 and discards it unchecked.
                    in.readInt();

                    // document info
                    timestamp = in.readLong();
                    // Skips ten reserved ints (i runs from 2 to 11), which writeVersion fills with
                    // zeros.
                    for (int i = 2; i < 12; ++i) {//reserve
                        in.readInt();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void readDocument(PaintEngine painting, DataInputStream in) {
        // readVersion must come first because it sets fileVersion, which readSettings tests before
        // reading.
        this.readVersion(in);
        this.readSettings(painting, in);
        this.readLayers(painting, in);
    }

    public void readSettings(PaintEngine painting, DataInputStream in) {
        try {
            {
                if (fileVersion == 1 || fileVersion == 2) {//settings info
                    painting.width = in.readInt();
                    painting.height = in.readInt();
                    painting.setHasBackground(in.readBoolean());
                    painting.setBackgroundColor(in.readInt());
                    // Skips 16 reserved ints (i from 4 to 19), matching the zeros writeSettings
                    // emits.
                    for (int i = 4; i < 20; ++i) {
                        in.readInt();//reserve
                    }

                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void readPoint(Point point, int floatExtraSize, DataInputStream in) throws IOException {
        // read point
        point.x = in.readFloat();
        point.y = in.readFloat();

        // read extra if exist
        if (floatExtraSize > 0) {
            // grow the buffer as values arrive so its size follows the data actually present
            float[] extra = new float[Math.min(floatExtraSize, 16)];
            for (int j = 0; j < floatExtraSize; ++j) {
                if (j == extra.length) {
                    // Capacity doubles but is capped at floatExtraSize: for 40 extras the array
                    // goes from 16 to 32 at j=16 and to 40 at j=32, ending exactly floatExtraSize
                    // long.
                    extra = Arrays.copyOf(extra, (int) Math.min((long) floatExtraSize, 2L * extra.length));
                }
                extra[j] = in.readFloat();
            }
            point.extra = extra;
        }
    }

    public void readLayer(Layer layer, DataInputStream in) throws IOException {
        // read brush
        BrushSnapshot snapshot = new BrushSnapshot();
        readBrush(snapshot, in);
        layer.snapshot = snapshot;
        // Both counts appear once per layer, so every point in it is read with the same extra
        // size; a count of zero or less reads no points.
        int size = in.readInt();
        final int floatExtraSize = in.readInt();
        for (int i = 0; i < size; ++i) {
            Point point = new Point();
            readPoint(point, floatExtraSize, in);
            layer.points.add(point);
        }
    }

    public void readLayers(PaintEngine painting, DataInputStream in) {
        try {
            // Kept in the field as well as used as the loop bound.
            layerCount = in.readInt();
            for (int i = 0; i < layerCount; ++i) {
                Layer layer = new Layer();
                readLayer(layer, in);
                painting.addStroke(layer);
                // After the loop brushStyle holds the last layer's style; with no layers it is
                // left as it was.
                painting.brushStyle = layer.snapshot.style;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeBrush(BrushSnapshot snapshot, DataOutputStream out) throws IOException {
        // write brush
        out.writeInt(snapshot.type);
        out.writeFloat(snapshot.size);
        out.writeInt(snapshot.color);
        out.writeInt(snapshot.alpha);

        out.writeInt(snapshot.hardness);
        out.writeLong(snapshot.seed);
        out.writeInt(snapshot.spacing);
        out.writeInt(snapshot.style);
        out.writeBoolean(snapshot.antiAlias);
        out.writeBoolean(snapshot.dither);
        out.writeBoolean(snapshot.eraser);
        out.writeInt(snapshot.blendMode);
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

    public void writeSettings(PaintEngine painting, DataOutputStream out) throws IOException {
        // write document settings
        if (formatVersion == 1 || formatVersion == 2) {
            out.writeInt(painting.width);
            out.writeInt(painting.height);
            out.writeBoolean(painting.hasBackground());
            out.writeInt(painting.getBackgroundColor());
            for (int i = 4; i < 20; ++i) {
                out.writeInt(0);
            }
        }
    }

    public void writeDocument(PaintEngine painting, DataOutputStream out) throws IOException {
        this.writeVersion(out);
        this.writeSettings(painting, out);
        this.writeLayers(painting, out);
    }

    public void writePoint(Point point, DataOutputStream out) throws IOException {
        out.writeFloat(point.x);
        out.writeFloat(point.y);
        // A null extra writes only x and y, matching a layer whose declared extra count is zero.
        if (point.extra != null) {
            for (int i = 0; i < point.extra.length; ++i) {
                out.writeFloat(point.extra[i]);
            }
        }
    }

    public void writeLayer(Layer layer, DataOutputStream out) throws IOException {
        // write brush
        this.writeBrush(layer.snapshot, out);

        out.writeInt(layer.points.size());
        // The count is taken from the first point only, while writePoint emits each point's whole
        // array, so every point in a layer must carry an array of that same length for readLayer
        // to stay aligned; an empty layer declares zero.
        float extra[] = layer.points.isEmpty() ? null : layer.points.get(0).extra;
        out.writeInt(extra != null ? extra.length : 0);
        for (Point point : layer.points) {
            writePoint(point, out);
        }
    }

    public void writeLayers(PaintEngine painting, DataOutputStream out) throws IOException {
        // This count must equal the number of layers getStrokes yields, since readLayers reads
        // exactly that many.
        out.writeInt(painting.getStrokeCount());
        for (Layer layer : painting.getStrokes()) {
            writeLayer(layer, out);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
