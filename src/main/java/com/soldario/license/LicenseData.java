package com.soldario.license;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * simple representation of the license data.
 * 
 */
public final class LicenseData {
    /** default encoding. */
    private static final String ASCII = "US-ASCII";

    /** licence owner name. */
    private final String m_userName;

    /** creation date of license data. */
    private final long m_creationDate;

    /** expiration date of the license data. */
    private final long m_expirationDate;

    /** type of the licence. */
    private final String m_licenceType;

    /** any information not bound to this class structures. */
    private final String m_reserved;

    /** field initialization. */
    private LicenseData(final byte[] data) {
        // Layout after the skipped byte: user name, creation millis, expiration millis, licence
        // type, reserved. Each string is a 4-byte big-endian length followed by ASCII bytes, and
        // each date is an 8-byte big-endian long.
        final BytesWrapper wrapper = new BytesWrapper(data);
        wrapper.skip(1); // first byte is not used.

        this.m_userName = wrapper.readString();
        this.m_creationDate = wrapper.readLong();
        this.m_expirationDate = wrapper.readLong();
        this.m_licenceType = wrapper.readString();

        this.m_reserved = wrapper.readString();
    }

    /**
     * @return the reserved information
     */
    public final String getReserved() {
        return this.m_reserved;
    }

    /**
     * check is license data is valid.
     * 
     * @return the true if valid
     */
    public final boolean isValid() {
        return this.m_creationDate <= this.m_expirationDate && !this.isExpired()
                && this.m_userName != null && this.m_licenceType != null;
    }

    /**
     * check is current license is expired.
     * 
     * @return the true if expired
     */
    public final boolean isExpired() {
        final long current = System.currentTimeMillis();
        // A clock set before the creation time also counts as expired.
        return this.m_expirationDate < current || current < this.m_creationDate;
    }

    /**
     * check is this data is empty.
     * 
     * @return The true if empty
     */
    public final boolean isEmpty() {
        // A zero date counts as empty, even though isValid only compares the two dates.
        return this.m_creationDate == 0l || this.m_expirationDate == 0l
                || this.m_userName == null || this.m_licenceType == null;
    }

    /**
     * @return the userName
     */
    public final String getUserName() {
        return this.m_userName;
    }

    /**
     * @return the expiration date
     */
    public final Date getExpirationDate() {
        return new Date(this.m_expirationDate);
    }
    
    /**
     * @return the creation date
     */
    public final Date getCreationDate() {
        return new Date(this.m_creationDate);
    }

    /**
     * @return the licenceType
     */
    public final String getLicenceType() {
        return this.m_licenceType;
    }

    /**
     * Is used to read license file from the package resources and decode that with
     * proper public keys.
     * 
     * @param clazz class used to read resources.
     * @param primaryPath to the primary license file.
     * @param secondPath, where from to read second type of license file.
     * @param exponent public key to decode the license
     * @param modulus public key to decode the license
     * 
     * @return the decoded data or 'null'.
     */
    public static LicenseData fromPackage(Class<?> clazz, String primaryPath,
            String secondPath, byte[] exponent, byte[] modulus) {
        // An empty primary resource gives an empty array, not null, so the second file is read
        // only when the primary resource is missing.
        byte[] data = LicenseData.readNewLicense(clazz, primaryPath);
        if (data == null) {
            data = LicenseData.readOldLicense(clazz, secondPath);
        }

        if (data != null) {
            // Signum 1 reads the key bytes as unsigned, so a high first byte does not make the
            // number negative.
            final BigInteger exInt = new BigInteger(1, exponent);
            final BigInteger modInt = new BigInteger(1, modulus);

            final ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
            // Byte length of the modulus, rounded up: a 1024-bit modulus gives (1024 + 7) / 8 =
            // 128 bytes per block.
            final int inputBlockSize = (modInt.bitLength() + 7) / 8;

            // The data is cut into blocks of the modulus byte size, the last possibly shorter, and
            // each block is raised to the exponent modulo the modulus.
            for (int offset = 0; offset < data.length; offset += inputBlockSize) {
                final byte[] block = new byte[Math.min(data.length - offset, inputBlockSize)];
                System.arraycopy(data, offset, block, 0, block.length);

                final BigInteger encryptedBlockbi = new BigInteger(1, block);
                final BigInteger decryptedBlockbi = encryptedBlockbi.modPow(exInt, modInt);

                final byte[] decryptedBlockBytes = decryptedBlockbi.toByteArray();
                // toByteArray adds a leading zero sign byte when the top bit is set, so only that
                // one byte is dropped. A block that comes out as zero writes nothing.
                if (decryptedBlockBytes[0] == 0) {
                    stream.write(decryptedBlockBytes, 1, decryptedBlockBytes.length - 1);
                } else {
                    stream.write(decryptedBlockBytes, 0, decryptedBlockBytes.length);
                }
            }

            return new LicenseData(stream.toByteArray());
        }

        return null;
    }

    /**
     * read past version of license file.
     * 
     * @param clazz with data, to read resources
     * @param filepath path to the old license file
     */
    private static byte[] readOldLicense(final Class<?> clazz, final String filepath) {
        String licenseStr = null;
        try {
            final InputStream stream = clazz.getResourceAsStream(filepath);

            if (stream != null) {
                final byte[] buffer = new byte[512];
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // read returns -1 at the end, which ends the loop. It returns 0 only for a
                // zero-length buffer.
                for (int readCount; (readCount = stream.read(buffer)) > 0;) {
                    outputStream.write(buffer, 0, readCount);
                }

                if (outputStream.size() > 0) {
                    licenseStr = outputStream.toString(ASCII);
                }

                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The old format stores the whole payload as one decimal number in ASCII text. Empty text
        // gives null.
        return TextUtils.isEmpty(licenseStr) ? null : new BigInteger(licenseStr, 10)
                .toByteArray();
    }

    /**
     * @param clazz the clazz
     * @param filepath the filepath
     * @return the byte[]
     */
    private static byte[] readNewLicense(final Class<?> clazz, final String filepath) {
        byte[] data = null;

        try {
            final InputStream stream = clazz.getResourceAsStream(filepath);
            if (stream != null) {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(128);
                final byte[] buffer = new byte[128];

                for (int readCount; (readCount = stream.read(buffer)) > 0;) {
                    outputStream.write(buffer, 0, readCount);
                }

                data = outputStream.toByteArray();
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // String.valueOf turns a null type into "null" instead of throwing. append does the same
        // for the other fields.
        return new StringBuilder(String.valueOf(this.m_licenceType)).append("; ")
                .append(this.m_userName).append("; ").append(this.m_reserved)
                .toString();
    }

    /**
     * Wrapper for bytes array to provide read operations on demand.
     * 
     */
    static class BytesWrapper {
        /** used bytes storage. */
        private final byte[] m_data;

        /** current data position. */
        private int m_position;

        /**
         * Constructor.
         * 
         * @param data bytes to read from
         */
        public BytesWrapper(final byte[] data) {
            this.m_data = data;
        }

        /**
         * read string as a pair of size and data.
         * 
         * @return the string or null
         */
        public String readString() {
            String result = null;
            // The length prefix comes first. The position moves past the text only when decoding
            // succeeds.
            final int len = this.readInt();

            try {
                result = new String(this.m_data, this.m_position, len, ASCII);
                this.m_position += len;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * read big-endian int from data.
         * 
         * @return the int
         */
        public int readInt() {
            int res = 0;
            // Masking with 0xff stops sign extension: bytes 00 00 01 02 give 258.
            res |= (this.m_data[this.m_position++] & 0xff) << 24;
            res |= (this.m_data[this.m_position++] & 0xff) << 16;
            res |= (this.m_data[this.m_position++] & 0xff) << 8;
            return res | (this.m_data[this.m_position++] & 0xff);
        }

        /**
         * long integer reading.
         * 
         * @return the long
         */
        public long readLong() {
            long res = 0l;
            // The 0xffL mask keeps the shift in 64 bits. An int shift by 56 would wrap to a shift
            // by 24.
            res |= (this.m_data[this.m_position++] & 0xffL) << 56;
            res |= (this.m_data[this.m_position++] & 0xffL) << 48;
            res |= (this.m_data[this.m_position++] & 0xffL) << 40;
            res |= (this.m_data[this.m_position++] & 0xffL) << 32;
            res |= (this.m_data[this.m_position++] & 0xffL) << 24;
            res |= (this.m_data[this.m_position++] & 0xffL) << 16;
            res |= (this.m_data[this.m_position++] & 0xffL) << 8;
            return res | (this.m_data[this.m_position++] & 0xffL);
        }

        /**
         * just skip.
         * 
         * @param bytes count of bytes to skip
         */
        public void skip(final int bytes) {
            // No bounds check happens here. A skip past the end only shows up on the next read.
            this.m_position += bytes;
        }
    }
}
