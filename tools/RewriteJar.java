/*
 * Copies every jar entry into a new archive in order: class files go through rewriteClass, which
 * renames only the constant pool's UTF-8 strings, service files and XML files are renamed as UTF-8
 * text, and all other entries pass through unchanged.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Rewrites a jar built for Kotlin's embeddable compiler (which shades IntelliJ's classes under
 * org/jetbrains/kotlin/com/intellij/) for the plain compiler, by changing those names in every class file's
 * constant pool and in text files. Usage: java RewriteJar.java in.jar out.jar
 */
public class RewriteJar {
    /**
     * The slash form matches internal class names and descriptors, while the dot form matches
     * names written in text files.
     */
    static final String[][] NAMES = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                else if (!e.isDirectory() && (e.getName().startsWith("META-INF/services/") || e.getName().endsWith(".xml")))
                    data = rename(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // A fresh entry carries only the name, so the source's recorded sizes and CRC,
                // which no longer fit the rewritten data, are dropped.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static String rename(String s) {
        for (String[] n : NAMES) s = s.replace(n[0], n[1]);
        return s;
    }

    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count minus 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // writeUTF recomputes the two-byte length, so a
                // "org/jetbrains/kotlin/com/intellij/" prefix (34 bytes) becomes "com/intellij/"
                // (13 bytes), 21 bytes shorter.
                case 1: out.writeUTF(rename(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                // Long and double constants occupy two pool slots, hence the extra increment.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag makes the remaining layout unreadable, so the class is rejected.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it only by index, so it is copied verbatim.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
