/*
 * Turns a scanned QR payload, or a plain JSON string, into one JSONObject and reads connection
 * settings from it through getters. The scanned text is turned back into bytes with the same
 * ISO-8859-1 charset that setupBarcodeView gives the decoder. Those bytes are split into
 * header-prefixed blocks, at most one of each type. The JSON block is inflated if it is compressed
 * and then parsed. The optional certificate block (PEM-wrapped Base64) and fingerprint block
 * (Base64) are then written into that object under their keys.
 */
package com.ralrorel.utils;

import android.util.Base64;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeHelper {
    private static final String LOG_TAG = QrCodeHelper.class.getName();
    /**
     * First byte of every block; ByteBlock rejects a block that starts with anything else.
     */
    private static final byte QR_MAGIC = 0x1a;

    private static final String JSON_URL = "url";
    private static final String JSON_CERTIFICATE = "certificate";
    private static final String JSON_FINGERPRINT = "fingerprint";
    private static final String JSON_USERNAME = "username";
    private static final String JSON_PASSWORD = "password";
    private static final String JSON_BONJOUR_SERVICE = "bonjour_service";
    private static final String JSON_IP = "ip";
    private static final String JSON_DESTINATION = "destination";
    private static final String JSON_DEVICE_TYPE = "device_type";
    private static final String JSON_NAS = "NAS";


    /**
     * ISO-8859-1 maps each char 0–255 to exactly one byte, so binary QR content survives the text
     * round trip between the decoder and getBytes.
     */
    public static final String DEF_CHARSET_NAME = "ISO-8859-1";
    private final JSONObject mJSONObject;

    /**
     * A null string raises IllegalArgumentException; malformed JSON raises JSONException from the
     * JSONObject constructor.
     */
    public QrCodeHelper(final String jsonString) throws JSONException {
        if (jsonString == null) {
            throw new IllegalArgumentException("jsonString is null");
        }
        mJSONObject = new JSONObject(jsonString);
    }

    /**
     * Throws QrCodeHelperException when the block stream is malformed, and JSONException when the
     * JSON block is not a JSON object.
     */
    public QrCodeHelper(final BarcodeResult result) throws QrCodeHelperException, UnsupportedEncodingException, JSONException {
        mJSONObject = byteDataToJson(result);

        // Only the key names are logged, never the values.
        LogUtils.i(LOG_TAG, "QR code parsed, keys=" + mJSONObject.names());
    }

    /**
     * Each string getter passes null as the fallback, so an absent key gives null rather than an
     * empty string.
     */
    public String getUrl() {
        return mJSONObject.optString(JSON_URL, null);
    }

    public String getCertificate() {
        return mJSONObject.optString(JSON_CERTIFICATE, null);
    }

    public String getCertificateFingerprint() {
        return mJSONObject.optString(JSON_FINGERPRINT, null);
    }

    public String getUsername() {
        return mJSONObject.optString(JSON_USERNAME, null);
    }

    public String getPassword() {
        return mJSONObject.optString(JSON_PASSWORD, null);
    }

    public String getServiceName() {
        return mJSONObject.optString(JSON_BONJOUR_SERVICE, null);
    }

    /**
     * Null when "ip" is absent or is not a JSON array.
     */
    public JSONArray getIpList() {
        return mJSONObject.optJSONArray(JSON_IP);
    }

    /**
     * True only when "destination" holds an object whose "device_type" is exactly "NAS"
     * (case-sensitive); a missing key, a non-object value or any other type gives false.
     */
    public boolean isNas() {
        if (mJSONObject.has(JSON_DESTINATION)) {
            final JSONObject json = mJSONObject.optJSONObject(JSON_DESTINATION);
            final String deviceType = json != null ? json.optString(JSON_DEVICE_TYPE) : null;
            return true == JSON_NAS.equals(deviceType);
        }
        return false;
    }


    @Override
    public String toString() {
        return this.toJsonString();
    }

    public String toJsonString() {
        return mJSONObject.toString();
    }

    /**
     * Call this before scanning so that the decoded text uses the charset which byteDataToJson
     * later reverses.
     */
    public static void setupBarcodeView(final CompoundBarcodeView barcodeView) {
        final DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(null, null, DEF_CHARSET_NAME);
        barcodeView.getBarcodeView().setDecoderFactory(decoderFactory);
    }

    private static JSONObject byteDataToJson(final BarcodeResult result) throws QrCodeHelperException, UnsupportedEncodingException, JSONException {
        final byte[] byteData = result.getText().getBytes(DEF_CHARSET_NAME);

        final Map<ByteBlock.ByteBlockType, ByteBlock> blockMap = new HashMap<>();

        int position = 0;
        // Each pass consumes one header plus its data. For example, a block at position 0 with
        // length 10 moves position to 14. Leftover bytes too short for a header throw from the
        // ByteBlock constructor.
        while (position < byteData.length) {
            final ByteBlock block = new ByteBlock(byteData, position);
            position += block.getSize();

            // A repeated block type aborts parsing, so the map holds at most one block per type.
            if (blockMap.put(block.type, block) != null) {
                throw new QrCodeHelperException("Duplicate block. Type: " + block.type);
            }
        }

        // Only the JSON block is required. The certificate and fingerprint blocks overwrite any
        // same-named keys that the JSON block already holds.
        ByteBlock block = blockMap.get(ByteBlock.ByteBlockType.TYPE_JSON);
        if (block == null) {
            throw new QrCodeHelperException("Missing JSON block");
        }
        final JSONObject json = new JSONObject(jsonToString(block));

        block = blockMap.get(ByteBlock.ByteBlockType.TYPE_CERT);
        if (block != null) {
            json.put(JSON_CERTIFICATE, certToString(block));
        }

        block = blockMap.get(ByteBlock.ByteBlockType.TYPE_FINGERPRINT);
        if (block != null) {
            json.put(JSON_FINGERPRINT, blockToString(block));
        }

        return json;
    }

    // Inflates raw deflate data; on a format error the block data is returned as is.
    private static byte[] decompressData(final ByteBlock block) {
        // Starts as the raw data, so a FORMAT_PLAIN block is returned unchanged. On
        // DataFormatException this assignment is never replaced.
        byte[] bytes = block.data;

        if (block.format == ByteBlock.ByteBlockFormat.FORMAT_ZIP) {
            // true selects raw deflate with no zlib header or checksum.
            final Inflater decompresser = new Inflater(true);
            try {
                decompresser.setInput(block.data);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[1024];
                    while (!decompresser.finished()) {
                        int count = decompresser.inflate(buf);
                        // A zero count while the inflater wants more input or a dictionary means
                        // the stream is truncated. Without this check the loop would spin forever.
                        if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            throw new DataFormatException("Incomplete deflate data");
                        }
                        bos.write(buf, 0, count);
                    }
                    bytes = bos.toByteArray();
                } catch (DataFormatException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // Releases the inflater's native memory; it sits in finally so it also runs when
                // inflation fails.
                decompresser.end();
            }
        }

        return bytes;
    }

    /**
     * The Base64 body is written on one line with no line breaks between it and the BEGIN/END
     * markers.
     */
    private static String certToString(final ByteBlock block) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-----BEGIN CERTIFICATE-----");
        sb.append(Base64.encodeToString(decompressData(block), Base64.NO_WRAP));
        sb.append("-----END CERTIFICATE-----");
        return sb.toString();
    }

    private static String jsonToString(final ByteBlock block) {
        // Decoded with the platform default charset.
        return new String(decompressData(block));
    }

    private static String blockToString(final ByteBlock block) {
        // Encodes the block bytes as stored, without passing them through decompressData.
        return Base64.encodeToString(block.data, Base64.NO_WRAP);
    }

    /**
     * Block layout: magic byte, type (low nibble) / format (high nibble) byte,
     * little-endian 16-bit data length, then the data.
     */
    public static class ByteBlock {
        /**
         * One magic byte, one type/format byte, then two length bytes.
         */
        final int HEADER_SIZE = 4;

        /**
         * The number of source bytes this block occupies; the parse loop adds it to the read
         * position.
         */
        public int getSize() {
            return HEADER_SIZE + data.length;
        }

        ByteBlockType type;
        ByteBlockFormat format;
        byte[] data;

        public ByteBlock(byte[] array, int position) throws QrCodeHelperException {
            // The whole header must fit before any header byte is read.
            if (position + HEADER_SIZE > array.length) {
                throw new QrCodeHelperException("Index out of bounds. position: " + position + ", length: " + array.length);
            }
            if (array[position] != QR_MAGIC) {
                throw new QrCodeHelperException("Missing MAGIC code");
            }
            byte blockInfo = array[position + 1];
            // Example: an info byte of 0x12 gives type index 2 (TYPE_FINGERPRINT) and format index
            // 1 (FORMAT_ZIP).
            final int typeIndex = blockInfo & 0x0F;
            final int formatIndex = (blockInfo >> 4) & 0x0F;
            if (typeIndex >= ByteBlockType.values().length) {
                throw new QrCodeHelperException("Unknown block type: " + typeIndex);
            }
            if (formatIndex >= ByteBlockFormat.values().length) {
                throw new QrCodeHelperException("Unknown block format: " + formatIndex);
            }
            type = ByteBlockType.values()[typeIndex];
            format = ByteBlockFormat.values()[formatIndex];
            // The & 0xFFFF mask makes the length unsigned (0–65535). For example, bytes 0x10 0x01
            // read little-endian give 0x0110, which is 272.
            final int length = toShort(array[position + 2], array[position + 3]) & 0xFFFF;
            // The declared length must fit in the bytes left after the header.
            if (length > array.length - position - HEADER_SIZE) {
                throw new QrCodeHelperException("Index out of bounds. position: " + position + ", data length: " + length + ", length: " + array.length);
            }
            // Copies the data, so the block does not share the input array.
            data = Arrays.copyOfRange(array, position + HEADER_SIZE, position + HEADER_SIZE + length);
        }

        private short toShort(byte b1, byte b2) {
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(b1).put(b2);
            return bb.getShort(0);
        }

        /**
         * Constants are looked up by their ordinal from the header nibble, so reordering them
         * changes how payloads are read.
         */
        enum ByteBlockFormat {
            FORMAT_PLAIN,
            FORMAT_ZIP,
        }

        enum ByteBlockType {
            TYPE_JSON,
            TYPE_CERT,
            TYPE_FINGERPRINT,
        }
    }

    public static class QrCodeHelperException extends Exception {
        public QrCodeHelperException(String message) {
            super(message);
        }
    }
}
