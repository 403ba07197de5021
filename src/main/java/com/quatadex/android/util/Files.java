/*
 * Static file and stream helpers: copying files and streams, splitting a name at its last dot,
 * making random names, filling a byte array, and reading a stream, file or file tail as text,
 * lines or a colon-separated map. The readMap overloads build on readLines, and readAllBytes
 * builds on copyStream. Most readers return null on an IOException instead of throwing.
 */
package com.quatadex.android.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Files {
    public static void copyFile(File src, File dst) throws IOException {
        // The destination is created if missing; an existing one is truncated when the output
        // stream opens.
        if (!dst.exists() && !dst.createNewFile()) {
            throw new IOException();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(src);
            FileChannel in = fis.getChannel();
            fos = new FileOutputStream(dst);
            FileChannel out = fos.getChannel();

            // Copies in.size() bytes starting at position 0 of the destination.
            out.transferFrom(in, 0, in.size());

        } finally {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Stops at end of stream or at the first IOException without reporting it; neither stream is
     * closed or flushed.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        if (is == null) {
            throw new IllegalArgumentException("Input stream must not be null");
        }
        if (os == null) {
            throw new IllegalArgumentException("Output stream must not be null");
        }

        byte[] buf = new byte[256];
        while (true) {
            try {
                int len = is.read(buf);

                if (len < 0) {
                    break;
                }

                os.write(buf, 0, len);

            } catch (IOException ex) {
                break;
            }
        }
    }

    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }

        // Cuts at the last dot, e.g. "report.tar.gz" gives "report.tar"; a name without a dot is
        // returned unchanged.
        int sep = path.lastIndexOf('.');
        if (sep != -1) {
            return path.substring(0, sep);
        } else {
            return path;
        }
    }

    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }

        int sep = path.lastIndexOf('.');
        if (sep != -1) {
            // The result keeps the dot, e.g. "photo.JPG" gives ".JPG"; no dot gives "".
            return path.substring(sep);
        } else {
            return "";
        }
    }

    public static String getRandomName(String prefix, String suffix) {
        if (suffix == null) {
            suffix = "";
        }

        if (prefix == null) {
            prefix = "";
        }

        // A null prefix or suffix becomes an empty string, so the result is always prefix + random
        // text + suffix.
        return prefix + StringUtil.randomString() + suffix;
    }


    /**
     * Returns true only when buf is completely filled; a stream that ends first yields false and
     * leaves the buffer partly filled. An empty buf returns true without reading.
     */
    public static boolean read(InputStream is, byte[] buf) throws IOException {
        if (is == null) {
            throw new IllegalArgumentException("Stream must not be null");
        }
        if (buf == null) {
            throw new IllegalArgumentException("Target array must not be null");
        }

        // read may return fewer bytes than asked, so the loop advances offset until the array is
        // full.
        for (int offset = 0; offset < buf.length;){
            int len = is.read(buf, offset, buf.length - offset);

            if (len < 0) {
                return false;
            }

            offset += len;
        }
        return true;
    }

    /**
     * Reads the input stream to the end and returns its content in a String
     * @param is InputStream to read
     * @return String containing the whole content of the input stream or null
     * if reading the stream failed
     */
    public static String readAll(InputStream is) {
        if (is == null) {
            throw new IllegalArgumentException("Stream must not be null");
        }


        // The bytes are decoded once at the end, so a character split across two reads stays whole.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[256];

        while (true) {
            try {
                int len = is.read(buf);

                if (len < 0) {
                    break;
                }

                bos.write(buf, 0, len);

            } catch (IOException ex) {
                return null;
            }
        }
        // Decoded with the platform default charset.
        return bos.toString();
    }

    /**
     * Because copyStream stops quietly on an IOException, this returns whatever bytes arrived
     * before the failure.
     */
    public static byte[] readAllBytes(InputStream is) {
        if (is == null) {
            throw new IllegalArgumentException("Strram must not be null");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        copyStream(is, bos);
        return bos.toByteArray();
    }

    /**
     * offset counts characters, not bytes, since skip runs on the reader; returns null on any
     * IOException.
     */
    public static String readFile(File file, long offset) {

        if (file == null) {
            throw new IllegalArgumentException("File must not be null.");
        }
        BufferedReader br = null;
        StringBuilder strBuilder = new StringBuilder();

        try {
            char[] buffer = new char[1024];
            br = new BufferedReader(new FileReader(file), buffer.length);
            // FileReader decodes with the platform default charset.
            br.skip(offset);
            while (true) {
                int len = br.read(buffer);
                if (len < 0) {
                    break;
                } else {
                    strBuilder.append(String.valueOf(buffer, 0, len));
                }

            }
            return strBuilder.toString();
        } catch (IOException ex) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ;
                }
            }
        }
    }

    public static String [] readLines(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File must not be null.");
        }

        try {

            // Returns null if the file cannot be opened.
            return readLines(new FileInputStream(file));
        } catch (FileNotFoundException fnfe) {
        }
        return null;
    }

    /**
     * Returns the lines without terminators, or null if reading fails; the reader, and with it the
     * stream, is closed in every case.
     */
    public static String[] readLines(InputStream inputStream) {

        BufferedReader br = null;
        List<String> lines = new ArrayList<String>();

        try {
            br = new BufferedReader(new InputStreamReader(new DataInputStream(inputStream)), 1024);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                } else {
                    lines.add(line);
                }
            }

            return lines.toArray(new String[lines.size()]);

        } catch (IOException ex) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }

    public static Map readMap(File file) {
        try {
            return readMap(new FileInputStream(file));
        } catch (FileNotFoundException ex) {
        }
        // A missing file gives an empty map rather than null.
        return new HashMap();
    }

    public static Map readMap(InputStream inputStream) {

        Map data = new HashMap();
        String[] lineArray = readLines(inputStream);

        for (String line : lineArray) {
            // Splits at every colon and keeps only the first two trimmed parts, e.g. "key : a:b"
            // gives key "key" and value "a"; lines without a colon are skipped, and a repeated key
            // keeps its last value.
            String[] s = line.split(":");
            if (s.length >= 2) {
                // Trim both key and value
                for (int i = 0; i < s.length; i++) {
                    s[i] = s[i].trim();
                }
                data.put(s[0], s[1]);
            }
        }
        return data;
    }
}
