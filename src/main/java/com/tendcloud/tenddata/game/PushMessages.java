/*
 * Encodes and decodes the three push message bodies with a private Writer and Reader pair. Each
 * toBytes writes its fields in a fixed order and the matching parseFrom reads them back in that
 * same order, so adding, removing or reordering a field changes the format on both sides. Reader
 * counts the bytes it has consumed, which lets it refuse a length longer than what is left and
 * detect trailing bytes.
 */
package com.tendcloud.tenddata.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The push channel's message bodies. Each body is a run of fields, each written as a 4-byte
 * big-endian length (-1 for null) followed by that many bytes; strings are UTF-8. parseFrom
 * throws on a truncated body, a bad length or bytes left over.
 */
final class PushMessages {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PushMessages() {
    }

    /** A notification to show: its id, title and text. */
    static final class PushNotice {
        String id;
        String title;
        String content;

        static byte[] toBytes(PushNotice notice) throws IOException {
            Writer writer = new Writer();
            writer.string(notice.id);
            writer.string(notice.title);
            writer.string(notice.content);
            return writer.finish();
        }

        /**
         * Example: id "7", title null and content "" encode as 00 00 00 01 37, FF FF FF FF, 00 00
         * 00 00, and parse back with the null and the "" kept apart.
         */
        static PushNotice parseFrom(byte[] bytes) throws IOException {
            Reader reader = new Reader(bytes);
            PushNotice notice = new PushNotice();
            notice.id = reader.string();
            notice.title = reader.string();
            notice.content = reader.string();
            reader.finish();
            return notice;
        }
    }

    /** A pushed message with its raw content. */
    static final class PushRecord {
        String messageId;
        String sendId;
        String appId;
        byte[] content;

        static byte[] toBytes(PushRecord record) throws IOException {
            Writer writer = new Writer();
            writer.string(record.messageId);
            writer.string(record.sendId);
            writer.string(record.appId);
            writer.bytes(record.content);
            return writer.finish();
        }

        /**
         * content stays raw bytes; it is not decoded as text.
         */
        static PushRecord parseFrom(byte[] bytes) throws IOException {
            Reader reader = new Reader(bytes);
            PushRecord record = new PushRecord();
            record.messageId = reader.string();
            record.sendId = reader.string();
            record.appId = reader.string();
            record.content = reader.bytes();
            reader.finish();
            return record;
        }
    }

    /** Confirms that the message with this id arrived. */
    static final class PushAck {
        String messageId;

        static byte[] toBytes(PushAck ack) throws IOException {
            Writer writer = new Writer();
            writer.string(ack.messageId);
            return writer.finish();
        }

        static PushAck parseFrom(byte[] bytes) throws IOException {
            Reader reader = new Reader(bytes);
            PushAck ack = new PushAck();
            ack.messageId = reader.string();
            reader.finish();
            return ack;
        }
    }

    private static final class Writer {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(buffer);

        /**
         * A null string becomes length -1 and "" becomes length 0, so the two stay distinct.
         */
        void string(String value) throws IOException {
            bytes(value == null ? null : value.getBytes(UTF_8));
        }

        void bytes(byte[] value) throws IOException {
            if (value == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(value.length);
                out.write(value);
            }
        }

        /**
         * Flushes the data stream into the byte buffer before the buffer is copied out.
         */
        byte[] finish() throws IOException {
            out.flush();
            return buffer.toByteArray();
        }
    }

    private static final class Reader {
        private final DataInputStream in;
        /**
         * Bytes not yet consumed; starts at the array length.
         */
        private int remaining;

        Reader(byte[] bytes) {
            in = new DataInputStream(new ByteArrayInputStream(bytes));
            remaining = bytes.length;
        }

        String string() throws IOException {
            byte[] value = bytes();
            // The String constructor replaces bytes that are not valid UTF-8 instead of rejecting
            // them.
            return value == null ? null : new String(value, UTF_8);
        }

        byte[] bytes() throws IOException {
            // readInt throws EOFException when fewer than four bytes remain, so a body cut inside
            // a length fails here.
            int length = in.readInt();
            remaining -= 4;
            if (length == -1) {
                return null;
            }
            // Checking against remaining keeps a corrupt length from allocating a huge array: in a
            // 6-byte body a length of 5 leaves only 2 bytes after the int, so it throws. Negative
            // lengths other than -1 are rejected too.
            if (length < 0 || length > remaining) {
                throw new IOException("bad field length " + length);
            }
            byte[] value = new byte[length];
            in.readFully(value);
            remaining -= length;
            return value;
        }

        void finish() throws IOException {
            // Makes parseFrom fail when a body holds more fields than the type reads, for example
            // a PushNotice body given to PushAck.parseFrom.
            if (remaining != 0) {
                throw new IOException(remaining + " bytes left after the message");
            }
        }
    }
}
