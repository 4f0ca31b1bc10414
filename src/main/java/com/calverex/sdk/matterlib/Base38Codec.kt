/*
 * Converts bytes to and from text over a 38-character alphabet, three bytes at a time. encode
 * packs each group of up to three bytes into a little-endian integer and writes its base-38 digits
 * least significant first. decode reads each character group from its end back to its start and
 * unpacks the integer into bytes, low byte first. Both share alphabet, radix and chunkByteLengths,
 * and decode relies on decodeChar to map each character back to its digit.
 */
package com.calverex.sdk.matterlib

import matter.onboardingpayload.OnboardingPayloadException

object Base38Codec {

    const val radix: Byte = 38
    const val chunkSize = 3

    val alphabet: CharArray = charArrayOf(
        '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F',
        'G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V',
        'W','X','Y','Z','-','.'
    )

    /**
     * Characters produced per group, indexed by byte count minus one: 38^2 exceeds 255, 38^4
     * exceeds 65535 and 38^5 exceeds 2^24.
     */
    val chunkByteLengths = byteArrayOf(2,4,5)

    @Suppress("NAME_SHADOWING")
    @Throws(OnboardingPayloadException::class)
    fun encode(inBuf: ByteArray, outBuf: CharArray) {
        var inLength = inBuf.size
        var inputBufPos = 0
        var outputBufPos = 0
        while (inLength > 0) {
            /* Encode up to 3 bytes */
            val bytesToEncode = if (inLength < chunkSize) inLength else chunkSize

            /* Read up to 3 input bytes, treat them as one 24bit little endian integer */
            var bits24Val = 0
            for (i in 0 until bytesToEncode) {
                // Masking with 0xFF stops negative bytes from sign-extending; bytes 0x01, 0x02
                // give 0x0201 = 513.
                bits24Val += (inBuf[inputBufPos + i].toInt() and 0xFF) shl 8 * i
            }
            inLength -= bytesToEncode
            inputBufPos += bytesToEncode

            /* Read the encoded string len for each byte length to encode */
            val bytesEncoded = chunkByteLengths[bytesToEncode - 1]

            /* Check if output buffer is large enough */
            if (outputBufPos + bytesEncoded > outBuf.size) {
                // The size check runs per group before any write, so outBuf may already hold
                // earlier groups when this throws.
                throw OnboardingPayloadException("Buffer is too small")
            }

            /* Write encoded data to output buffer */
            for (i in 0 until bytesEncoded) {
                // Digits come out least significant first: 513 gives 19 'J', then 13 'D', then
                // '0', '0', so "JD00".
                outBuf[outputBufPos++] = alphabet[bits24Val % radix]
                bits24Val /= radix
            }
        }
    }

    /**
     * Full groups cost 5 characters and a leftover of 1 or 2 bytes costs 2 per byte; 7 bytes gives
     * 2*5 + 1*2 = 12.
     */
    fun encodedLength(byteCount: Int): Int {
        val remainder = byteCount % chunkSize
        return (byteCount / chunkSize) * 5 + remainder * 2
    }

    @Throws(OnboardingPayloadException::class)
    fun decode(base38 : String): ArrayList<Byte> {
        var index = 0
        var length = base38.length
        val bytes = ArrayList<Byte>()

        while (length > 0) {
            val chunkLength: Int
            val outLength: Int
            // A 5-character group is taken whenever at least 5 remain, so the tail must be exactly
            // 4 or 2; lengths such as 3 or 6 throw.
            if (length >= chunkByteLengths[2]) {
                chunkLength = chunkByteLengths[2].toInt()
                outLength = 3
            } else if (length == chunkByteLengths[1].toInt()) {
                chunkLength = chunkByteLengths[1].toInt()
                outLength = 2
            } else if (length == chunkByteLengths[0].toInt()) {
                chunkLength = chunkByteLengths[0].toInt()
                outLength = 1
            } else {
                throw OnboardingPayloadException("Invalid string length")
            }

            var value = 0
            for (i in chunkLength downTo 1) {
                // The group is read from its last character backward because encode wrote the
                // least significant digit first.
                val decodedChar = decodeChar(base38[index + (i - 1)])
                if (decodedChar < 0) {
                    throw OnboardingPayloadException("Invalid integer value")
                }
                value = value * radix + decodedChar
            }
            index += chunkLength
            length -= chunkLength

            for (i in 0 until outLength) {
                // toByte keeps the low 8 bits, and shifting emits bytes low first, which undoes
                // encode's little-endian packing.
                bytes.add(value.toByte())
                value = value shr 8
            }

            // Bits left over mean the group held more than its byte count allows; "ZZ" decodes to
            // 35 + 35*38 = 1365, which exceeds 255.
            if (value > 0) {
                throw OnboardingPayloadException("Invalid argument")
            }
        }

        return bytes
    }

    @Throws(OnboardingPayloadException::class)
    fun decodeChar(c: Char): Byte {
        val base38ReverseLookup: ByteArray = byteArrayOf(
            36, 37, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35
        )
        // Codes 45 to 90 span '-' to 'Z'; the table is indexed by code minus 45, so '-' maps to
        // 36, '.' to 37, '/' to -1 and '0' to 0.
        if (c < 45.toChar() || c > 90.toChar()) {
            throw OnboardingPayloadException("Invalid character: " + c)
        }
        val decodeChar = base38ReverseLookup[c.code - 45]
        if (decodeChar.toInt() == -1) {
            throw OnboardingPayloadException("Invalid integer value")
        }
        return decodeChar
    }
}
