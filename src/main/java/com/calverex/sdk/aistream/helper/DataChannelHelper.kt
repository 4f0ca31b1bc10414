/*
 * Assigns numeric ids to named data channels, odd for sending and even for receiving, and records
 * each id's name in one reverse table that getDataChannel reads. Without reuse, each call takes a
 * fresh block of ids above the previous one. With reuse, stored names keep their ids and new names
 * continue after the highest stored id.
 */
package com.calverex.sdk.aistream.helper

import java.util.Collections
import java.util.LinkedHashMap

object DataChannelHelper {
    private val sendDataIdMap = Collections.synchronizedMap(LinkedHashMap<String, Int>())
    private val recvDataIdMap = Collections.synchronizedMap(LinkedHashMap<String, Int>())
    /**
     * Holds ids from both directions, which stay apart by parity; assigning an id again replaces
     * its earlier name.
     */
    private val dataKeyMap = Collections.synchronizedMap(LinkedHashMap<Int, String>())

    private var sendCallCount = 0
    private var recvCallCount = 0

    private const val MIN_SEND_ID = 21
    private const val MIN_RECEIVED_ID = 22
    private const val STEP = 20
    private const val MAX = 65535

    // Send channel ids are odd, receive channel ids are even.
    fun createSendDataIdMap(sendData: List<String>?, reuseExisting: Boolean = false): Map<String, Int> {
        if (sendData == null) return emptyMap()

        val dataMap = mutableMapOf<String, Int>()
        // The first call without reuse starts at 21 + 20 + 0 = 41. With reuse, an empty table
        // starts at 1; otherwise numbering starts at max + 2, so stored ids 41 and 43 give 45.
        var idSeed = if (reuseExisting) {
            if (sendDataIdMap.isEmpty()) 1 else (sendDataIdMap.values.maxOrNull() ?: -1) + 2
        } else {
            MIN_SEND_ID + STEP + sendCallCount
        }

        // A starting id past MAX restarts numbering at MIN_SEND_ID.
        if (idSeed > MAX) {
            idSeed = MIN_SEND_ID
        }

        val dupCheck = mutableMapOf<String, Int>()
        for (rawKey in sendData) {
            val duplicateCount = dupCheck.getOrDefault(rawKey, 0)
            dupCheck[rawKey] = duplicateCount + 1
            // Repeats get their occurrence number, so ["a", "a", "a"] becomes a, a_2, a_3.
            val keyName = if (duplicateCount > 0) "${rawKey}_${duplicateCount + 1}" else rawKey

            // A name already stored keeps its id and uses up no new one.
            if (reuseExisting && (sendDataIdMap.containsKey(keyName))) {
                dataMap[keyName] = sendDataIdMap[keyName]!!
                continue
            }
            // Only the reuse path records names for later calls; ids given out without reuse are
            // kept only in dataKeyMap.
            if (reuseExisting) sendDataIdMap[keyName] = idSeed
            dataKeyMap[idSeed] = keyName
            dataMap[keyName] = idSeed
            idSeed += 2
        }

        // Each call without reuse moves the next block up by STEP, or past the last id handed out
        // when this call used more than one block.
        if (!reuseExisting) sendCallCount = maxOf(sendCallCount + STEP, idSeed - MIN_SEND_ID - STEP)
        return dataMap
    }

    /**
     * Mirrors createSendDataIdMap on even ids: the first non-reuse call starts at 22 + 20 = 42,
     * and reuse on an empty table starts at 2.
     */
    fun createRecvDataIdMap(revData: List<String>?, reuseExisting: Boolean = false): Map<String, Int> {
        if (revData == null) return emptyMap()

        val dataMap = mutableMapOf<String, Int>()
        var idSeed = if (reuseExisting) {
            if (recvDataIdMap.isEmpty()) 2 else (recvDataIdMap.values.maxOrNull() ?: 0) + 2
        } else {
            MIN_RECEIVED_ID + STEP + recvCallCount
        }

        if (idSeed > MAX) {
            idSeed = MIN_RECEIVED_ID
        }

        val dupCheck = mutableMapOf<String, Int>()
        for (rawKey in revData) {
            val duplicateCount = dupCheck.getOrDefault(rawKey, 0)
            dupCheck[rawKey] = duplicateCount + 1
            val keyName = if (duplicateCount > 0) "${rawKey}_${duplicateCount + 1}" else rawKey

            if (reuseExisting && (recvDataIdMap.containsKey(keyName))) {
                dataMap[keyName] = recvDataIdMap[keyName]!!
                continue
            }
            if (reuseExisting) recvDataIdMap[keyName] = idSeed
            dataKeyMap[idSeed] = keyName
            dataMap[keyName] = idSeed
            idSeed += 2
        }

        if (!reuseExisting) recvCallCount = maxOf(recvCallCount + STEP, idSeed - MIN_RECEIVED_ID - STEP)
        return dataMap
    }

    fun getDataChannel(dataId: Int): String? {
        return dataKeyMap[dataId]
    }
}
