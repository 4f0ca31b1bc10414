package com.calverex.sdk.aistream.audio

import com.calverex.smart.android.aistream.data.StreamAudio
import com.calverex.smart.android.common.utils.L
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.ClosedChannelException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StreamPlayManager : IStreamPlayManager {

    private const val TAG = "ai_stream_StreamPlayManager"

    private val audioPlayer: IAudioPlayer = AudioTrackPlayer.getInstance()
    private var mSampleRate: Int? = null
    private var mChannels: Int? = null
    private var mBitWidth: Int? = null


    data class FilePlaybackContext(
        val randomAccessFile: RandomAccessFile,
        val audioInfo: StreamAudio,
        val callback: AudioPlayCallback,
        @Volatile var lastPosition: Long = 0,
        @Volatile var isCompleted: Boolean = false, // True if END flag received or the file was not streamed
        @Volatile var isInterrupted: Boolean = false,
        @Volatile var isProcessing: Boolean = false, // Flag to prevent concurrent processing
    )

    // Lock for current playback state
    private val playbackLock = Any()

    // Maps filePath to its playback context
    private val fileReaderMap = ConcurrentHashMap<String, FilePlaybackContext>()
    private val filePathSet = CopyOnWriteArraySet<String>() // Keep track of files that have had data delivered
    private val completedStreamedFiles = ConcurrentHashMap<String, Boolean>() // Tracks files whose END flag was received
    private var fileReadExecutor: ExecutorService? = null
    private var currentPlayingFilePath: String? = null // Tracks the currently being played/processed file

    private fun cleanupFilePlayback(filePath: String, contextToCleanup: FilePlaybackContext?, isError: Boolean, errorMessage: String) {
        // With no context passed, the entry is taken out of the map here, so a second cleanup for
        // the same path finds nothing and only logs.
        val context = contextToCleanup ?: fileReaderMap.remove(filePath) // Try to get context if not passed

        if (context != null) {
            val ctx = context
            // A context obtained via fileReaderMap.remove is already out of the map.
            // A passed context is removed only if it is still the one mapped to this path.
            if (contextToCleanup != null) {
                // The two-argument remove only drops the entry if it still maps to this context,
                // so a newer context started for the same path by startFilePlayback is left in
                // place.
                fileReaderMap.remove(filePath, ctx)
            }

            try {
                ctx.randomAccessFile.close()
                L.d(TAG, "Closed RandomAccessFile for $filePath. Reason: $errorMessage")
            } catch (e: Exception) {
                L.e(TAG, "Error closing file reader for $filePath", e)
            }

            // An interrupted context reporting the exact message "Playback interrupted." gets no
            // callback at all; an interrupted context cleaned up without error gets onPlayFinish.
            // Other error messages still reach onPlayError even when interrupted.
            if (ctx.isInterrupted && (!isError || errorMessage == "Playback interrupted.")) {
                if (!isError) {
                    ctx.callback.onPlayFinish() // Interrupted without an error.
                }
            } else if (isError) {
                ctx.callback.onPlayError(39001, errorMessage)
            } else { // Normal completion or EOF of a completed file.
                audioPlayer.signalDataComplete()
            }
        } else {
            L.d(TAG, "cleanupFilePlayback: No context found for $filePath or already cleaned up. Reason: $errorMessage")
        }
        // This runs whether or not a context was found, so the current path is cleared even after
        // the context was already cleaned up elsewhere.
        synchronized(playbackLock) {
            // An interrupted context was stopped or replaced, so it leaves the current path alone.
            if (currentPlayingFilePath == filePath && context?.isInterrupted != true) {
                currentPlayingFilePath = null
                L.d(TAG, "Cleared currentPlayingFilePath: $filePath")
                if (isError) {
                    // The player is stopped only when the failing path is still the current one;
                    // an error in a file that was already replaced leaves the new playback
                    // running.
                    audioPlayer.stopPlay() // Stop player only on error for the current file.
                    L.d(TAG, "Player stopped due to error in current file: $filePath")
                }
            }
        }
    }

    private fun continueFilePlayback(filePath: String) {
        L.d(TAG, "continueFilePlayback for $filePath")
        val context = fileReaderMap[filePath]
        if (context == null) {
            L.w(TAG, "No context for $filePath in continueFilePlayback, likely stopped or finished.")
            return
        }

        if (context.isInterrupted) {
            L.d(TAG, "File $filePath is marked interrupted, not continuing. Cleanup will occur in its task.")
            return
        }
        readAndPlayFileChunk(filePath)
    }

    private fun dealAudioParams(audioData: StreamAudio) {
        // Flag 1 only records the format in the saved fields; other flags fill missing fields of
        // the incoming data from them, and only once all three have been saved.
        if (audioData.streamFlag == 1) {
            val sampleRate = audioData.sampleRate?.toInt() ?: mSampleRate ?: 16000
            // Channels are an index (0 mono, 1 stereo), as the recorder sends them.
            val channels = audioData.channels ?: mChannels ?: 0
            val bitWidth = audioData.bitDepth?.toInt() ?: mBitWidth ?: 16
            if (audioData.sampleRate != null) {
                mSampleRate = sampleRate
            }
            if (audioData.channels != null) {
                mChannels = channels
            }
            if (audioData.bitDepth != null) {
                mBitWidth = bitWidth

            }
        }else {
            if(mSampleRate != null && mChannels != null && mBitWidth != null){
                if(audioData.sampleRate == null){
                    audioData.sampleRate = mSampleRate
                }
                if(audioData.channels == null){
                    audioData.channels = mChannels
                }
                if(audioData.bitDepth == null){
                    audioData.bitDepth = mBitWidth
                }
            }
        }
    }

    /**
     * Same fallback and saving rules as dealAudioParams, defaulting to 16000 Hz, mono and 16 bits.
     */
    private fun getAudioTriple(audio: StreamAudio): Triple<Int, Int, Int> {
        val sampleRate = audio.sampleRate?.toInt() ?: mSampleRate ?: 16000
        val channels = audio.channels ?: mChannels ?: 0
        val bitWidth = audio.bitDepth?.toInt() ?: mBitWidth ?: 16

        if (audio.sampleRate != null) {
            mSampleRate = sampleRate
        }
        if (audio.channels != null) {
            mChannels = channels
        }
        if (audio.bitDepth != null) {
            mBitWidth = bitWidth

        }
        // The player takes a channel count.
        return Triple(sampleRate, channels + 1, bitWidth)
    }

    private fun getOrCreateExecutor(): ExecutorService {
        val currentExecutor = fileReadExecutor
        // A shut-down executor cannot accept tasks, so after destroy a fresh one is created on the
        // next read.
        if (currentExecutor == null || currentExecutor.isShutdown || currentExecutor.isTerminated) {
            val newExecutor = Executors.newSingleThreadExecutor { r ->
                val thread = Thread(r, "AudioStream-FileReader")
                thread.priority = Thread.NORM_PRIORITY
                thread
            }
            fileReadExecutor = newExecutor
            return newExecutor
        }
        return currentExecutor
    }

    private fun handleAudioPlayback(audio: StreamAudio, callback: AudioPlayCallback) {
        val filePath = audio.filePath
        if (filePath.isNullOrEmpty()) {
            L.w(TAG, "startPlayAudio: No filePath provided in audio data.")
            callback.onPlayError(31021, "No file path provided for playback.")
            return
        }

        synchronized(playbackLock) {
            // A repeated start for the file already playing reports onPlayStart again and leaves
            // position and context untouched.
            if (currentPlayingFilePath == filePath) {
                L.d(TAG, "Already playing file: $filePath - ignoring duplicate request")
                callback.onPlayStart()
                return
            }


            // Interrupt any *other* ongoing file playback
            interruptFilePlaybackInternal(currentPlayingFilePath) // This handles context marking; the player was just started for the new file

            currentPlayingFilePath = filePath // Set the new file to play
        }

        // Always start fresh from the beginning for a new explicit start request.
        fileReaderMap.remove(filePath)?.let { oldContext ->
            L.d(TAG, "Removed existing context for $filePath to ensure fresh start.")
            // A running task for the old context sees this flag on its next loop pass and cleans
            // up with the interruption message.
            oldContext.isInterrupted = true // Ensure any lingering task for this stops.
            try {
                oldContext.randomAccessFile.close()
            } catch (e: Exception) {
                L.w(TAG, "Error closing RAF for old context of $filePath: ${e.message}")
            }
        }

        L.d(TAG, "Starting file playback (always fresh for startPlayAudio call): $filePath")
        startFilePlayback(filePath, audio, callback)
    }

    // interruptFilePlaybackInternal handles marking the context and stopping the player
    private fun interruptFilePlaybackInternal(filePath: String?, stopPlayerIfNeeded: Boolean = false) {
        if (filePath.isNullOrEmpty()) return

        fileReaderMap[filePath]?.let { context ->
            context.isInterrupted = true
            L.i(TAG, "Marked $filePath as interrupted. Player stopped: $stopPlayerIfNeeded.")
            // A running task calls cleanupFilePlayback itself; an idle reader is cleaned up here.
            if (!context.isProcessing) {
                cleanupFilePlayback(filePath, context, true, "Playback interrupted.")
            }
        } ?: L.w(TAG, "interruptFilePlaybackInternal: No context found for $filePath to interrupt.")

        if (stopPlayerIfNeeded) {
            audioPlayer.stopPlay()
        }
    }

    private fun readAndPlayFileChunk(filePath: String) {
        val initialContext = fileReaderMap[filePath]
        if (initialContext == null) {
            L.d(TAG, "readAndPlayFileChunk: No context for $filePath (already removed or race condition).")
            return // No context, cannot proceed
        }

        // Prevent concurrent processing of the same file
        if (initialContext.isProcessing) {
            L.d(TAG, "readAndPlayFileChunk: Already processing $filePath, rechecking after the running task.")
            // The single-threaded executor runs this after the current task has finished.
            getOrCreateExecutor().execute { readAndPlayFileChunk(filePath) }
            return
        }

        if (initialContext.isInterrupted) {
            L.d(TAG, "readAndPlayFileChunk: $filePath is interrupted. Cleaning up.")
            cleanupFilePlayback(filePath, initialContext, true, "Playback interrupted.")
            return
        }

        val randomAccessFile = initialContext.randomAccessFile

        // Calculate chunk size based on audio parameters
        val audioInfo = initialContext.audioInfo
        val sampleRate = audioInfo.sampleRate?.toInt() ?: 16000
        val channels = audioInfo.channels?.toInt() ?: 1
        val bitDepth = audioInfo.bitDepth?.toInt() ?: 16
        val bytesPerSecond = sampleRate * (bitDepth / 8) // Assuming PCM

        if (bytesPerSecond <= 0) {
            L.e(TAG, "Byte rate is zero or invalid, cannot play file: $filePath")
            cleanupFilePlayback(filePath, initialContext, true, "Invalid audio parameters (byte rate is zero).")
            return
        }

        // Small chunks (a tenth of a second of audio) keep playback responsive to new data
        val chunkSize = (bytesPerSecond * 0.1).toInt().coerceIn(1024, 65536)

        var currentFileLength: Long = 0
        try {
            currentFileLength = randomAccessFile.channel.size() // Initial size
            if (currentFileLength <= 0) {
                L.e(TAG, "File size is zero or negative for $filePath, cannot play.")
                // An empty file returns without cleanup; the context stays mapped with
                // isProcessing false, so a later data trigger can start reading it.
                return
            }
        } catch (e: ClosedChannelException) {
            L.w(TAG, "File channel closed for $filePath, likely interrupted or cleaned up. Context interrupted: ${initialContext.isInterrupted}")
            if (!initialContext.isInterrupted) {
                cleanupFilePlayback(filePath, initialContext, true, "File access error (channel closed).")
            } else {
                cleanupFilePlayback(filePath, initialContext, true, "Playback interrupted (channel closed).")
            }
            return
        } catch (e: Exception) {
            L.e(TAG, "Error getting file size for $filePath", e)
            cleanupFilePlayback(filePath, initialContext, true, "Error getting file size: ${e.message}")
            return
        }

        // Mark as processing before submitting to executor
        initialContext.isProcessing = true

        // All reads share one single-threaded executor, so chunks from different files never play
        // in parallel.
        getOrCreateExecutor().execute {


            try {
                L.i(TAG, "Starting playback for $filePath. File length: $currentFileLength bytes")

                while (true) { // Loop until return or exception
                    if (initialContext.isInterrupted) { // Check if the initial context in the task is interrupted
                        L.d(TAG, "readAndPlayFileChunk loop: $filePath interrupted.")
                        cleanupFilePlayback(filePath, initialContext, true, "Playback interrupted.")
                        return@execute
                    }


                    if (!initialContext.isCompleted) { // For streamed files, pick up data written since the last read
                        try {
                            L.i(TAG, "Re-fetching file size for $filePath")
                            currentFileLength = randomAccessFile.channel.size()
                            L.i(TAG, "Re-fetched file size for $filePath: $currentFileLength bytes")
                        } catch (e: Exception) {
                            L.w(TAG, "File channel closed or error during size re-fetch for $filePath. Context interrupted: ${initialContext.isInterrupted}")
                            if (!initialContext.isInterrupted) {
                                cleanupFilePlayback(filePath, initialContext, true, "File access error (re-fetch size).")
                            } else {
                                cleanupFilePlayback(filePath, initialContext, true, "Playback interrupted (re-fetch size).")
                            }
                            return@execute
                        }
                    }



                    // For a streamed file, reaching the known end returns with isProcessing
                    // cleared; the next handleReceivedAudio for this path restarts reading from
                    // lastPosition.
                    if (initialContext.lastPosition >= currentFileLength) { // If we are at or past the known end
                        if (initialContext.isCompleted) {
                            L.i(TAG, "Finished playing completed file: $filePath at pos ${initialContext.lastPosition}")
                            cleanupFilePlayback(filePath, initialContext, false, "Playback finished normally.")
                            return@execute
                        } else {
                            L.d(TAG, "Waiting for more data for streaming file: $filePath. Pos: ${initialContext.lastPosition}, Len: $currentFileLength")
                            initialContext.isProcessing = false
                            return@execute // Wait for more data
                        }
                    }

                    // Completed files skip this wait so their final, possibly short, chunk is
                    // still read and played.
                    if (!initialContext.isCompleted) {
                        // Only for streaming files, waiting to accumulate more data
                        val availableBytes = currentFileLength - initialContext.lastPosition

                        // If we don't have enough data, wait for more
                        if (availableBytes < chunkSize) {
                            L.d(TAG, "Available data (${availableBytes} bytes) is too small, waiting for more data to accumulate for $filePath")
                            initialContext.isProcessing = false
                            return@execute
                        }
                    }


                    randomAccessFile.seek(initialContext.lastPosition)
                    // Adjust read size to not read past end of available data
                    val readSize = (currentFileLength - initialContext.lastPosition).coerceAtMost(chunkSize.toLong()).toInt()
                    if (readSize <= 0){ // Should be caught by the check above
                        if (initialContext.isCompleted) {
                             cleanupFilePlayback(filePath, initialContext, false, "Playback finished (no more data to read).")
                             return@execute
                        }
                        initialContext.isProcessing = false
                        return@execute
                    }

                    val chunkBuffer = ByteArray(readSize)
                    val bytesRead = randomAccessFile.read(chunkBuffer, 0, readSize)

                    if (bytesRead <= 0) {
                        if (initialContext.isCompleted) {
                            L.i(TAG, "Finished playing (EOF) completed file: $filePath")
                            cleanupFilePlayback(filePath, initialContext, false, "Playback finished (EOF).")
                            return@execute
                        } else {
                            L.d(TAG, "EOF reached for streaming file $filePath, waiting for more data or completion flag.")
                            initialContext.isProcessing = false
                            return@execute // Wait for more data or completion flag
                        }
                    }

                    val dataToPlay = chunkBuffer.sliceArray(0 until bytesRead)
                    val playResult = audioPlayer.playAudioData(dataToPlay)

                    if (playResult < 0) {
                        L.e(TAG, "Error playing file chunk for $filePath. Error code: $playResult")
                        cleanupFilePlayback(filePath, initialContext, true, "Error playing audio chunk.")
                        return@execute
                    }

                    initialContext.lastPosition += bytesRead

                    // Completed files keep reading until the end check above; streaming files stop once the known data is played
                    if (!initialContext.isCompleted && initialContext.lastPosition >= currentFileLength) {
                        break
                    }
                }

                // After the while loop
                L.d(TAG, "Played one chunk for streaming file $filePath. Pos: ${initialContext.lastPosition}. Waiting for next trigger.")

                // Reset processing flag when done
                initialContext.isProcessing = false

            } catch (e: Exception) {
                L.e(TAG, "Error reading/playing file $filePath", e)
                // An exception while interrupted is not cleaned up here; the context is left for
                // other cleanup calls.
                if (!initialContext.isInterrupted) {
                    cleanupFilePlayback(filePath, initialContext, true, "Error during file playback: ${e.message}")
                }
            } finally {
                // Always reset processing flag
                fileReaderMap[filePath]?.isProcessing = false
            }
        }
    }

    private fun startFilePlayback(filePath: String, audioInfo: StreamAudio, callback: AudioPlayCallback) {
        L.d(TAG, "startFilePlayback: $filePath")
        try {
            val file = File(filePath)
            if (file.exists() && file.isFile) {
                val raf = RandomAccessFile(file, "r")

                // Only paths that have received data through handleReceivedAudio count as
                // streamed; any other path is treated as a finished file from the start.
                val isKnownCompleteStreamFile = if (filePathSet.contains(filePath)) completedStreamedFiles.containsKey(filePath) else true // Assume non-streamed files are complete initially

                // If a context still exists for this path, close it before starting a new one.
                fileReaderMap.remove(filePath)?.let { oldContext ->
                    L.d(TAG, "Removing old context for $filePath before starting new playback.")
                    try {
                        oldContext.randomAccessFile.close()
                    } catch (e: Exception) { L.w(TAG, "Error closing old RAF for $filePath", e)}
                }

                val newContext = FilePlaybackContext(
                    randomAccessFile = raf,
                    audioInfo = audioInfo,
                    callback = callback,
                    lastPosition = 0,
                    isCompleted = isKnownCompleteStreamFile,
                    isInterrupted = false,
                    isProcessing = false // Will be set in readAndPlayFileChunk
                )
                fileReaderMap[filePath] = newContext

                callback.onPlayStart() // Signal start of this file's playback attempt
                readAndPlayFileChunk(filePath) // Initiate first read attempt

            } else {
                callback.onPlayError(39009, "File not found or not a file: $filePath")
                synchronized(playbackLock) {
                    if (currentPlayingFilePath == filePath) currentPlayingFilePath = null
                }
            }
        } catch (e: Exception) {
            L.e(TAG, "Error starting file playback for $filePath", e)
            callback.onPlayError(39009, "Error starting file playback: ${e.message}")
            // Ensure cleanup if context was partially created or if it's a new file attempt failure
            cleanupFilePlayback(filePath, fileReaderMap[filePath], true, "Error starting playback.")
            synchronized(playbackLock) {
                if (currentPlayingFilePath == filePath) currentPlayingFilePath = null
            }
        }
    }

    override fun destroy() {
        L.i(TAG, "destroy called.")
        synchronized(playbackLock) {
            currentPlayingFilePath = null
        }
        audioPlayer.releasePlayer()

        // Interrupt all ongoing file playbacks
        for (path in ArrayList(fileReaderMap.keys)) { // Iterate over a copy
            interruptFilePlaybackInternal(path) // This will mark them for cleanup by executor
        }

        fileReadExecutor?.let { executor ->
            try {
                // shutdownNow interrupts the running task; contexts are already marked interrupted
                // above so it stops at its next check.
                executor.shutdownNow()
            } catch (e: InterruptedException) {
                L.w(TAG, "Interrupted while waiting for executor termination.")
            } finally {
                fileReadExecutor = null
            }
        }

        // Final cleanup of any remaining contexts
         for (path in ArrayList(fileReaderMap.keys)) {
             fileReaderMap.remove(path)?.let { ctx ->
                 L.w(TAG, "Forcibly cleaning up context for $path during destroy.")
                 try { ctx.randomAccessFile.close() } catch (e: Exception) { L.e(TAG, "Error closing RAF for $path during destroy", e) }
             }
         }
        fileReaderMap.clear()
        filePathSet.clear()
        completedStreamedFiles.clear()
        L.i(TAG, "Player destroyed and resources released.")
    }

    override fun startPlayer(sampleRate: Int, channel: Int, bitWidth: Int, callback: AudioPlayCallback) {
        audioPlayer.stopPlay() // Ensure player is stopped before re-init
        audioPlayer.setPlayCallback(callback)
        // Always initialized as mono; the channel argument is not used.
        audioPlayer.initPlayer(sampleRate, 1, bitWidth)
        val startResult = audioPlayer.startPlayer()
        if (startResult != 0) {
            callback.onPlayError(startResult, "Failed to start player")
        } else {
            callback.onPlayStart()
        }
    }
    override fun playAudioData(data: ByteArray): Int {
        return audioPlayer.playAudioData(data)
    }




    override fun startPlayAudio(
        audio: StreamAudio,
        callback: AudioPlayCallback
    ) {
        val filePath = audio.filePath
        L.i(TAG, "startPlayAudio: ${filePath ?: "raw data"}")

        val (sampleRate, channelCount, bitWidth) = getAudioTriple(audio)
        // Stop existing player to reset state (important for new format or restarting)
        audioPlayer.stopPlay()

        audioPlayer.setPlayCallback(callback)

        audioPlayer.initPlayer(sampleRate, channelCount, bitWidth)
        val startResult = audioPlayer.startPlayer()
        if(startResult != 0) {
            callback.onPlayError(startResult, "Failed to start player")
            return
        }
        // Both branches run the same playback, so the player state only affects the log line.
        if (audioPlayer.isPlayerInitialized() && audioPlayer.isPlayStarted()) {
            L.i(TAG, "Player already initialized and playing, skipping init.")
            handleAudioPlayback(audio, callback)
        } else {
            L.i(TAG, "Initializing player for new audio playback.")
            handleAudioPlayback(audio, callback)
        }
    }

    override fun stopPlayAudio(): Int {
        L.i(TAG, "stopPlayAudio called.")
        var currentFileToStop: String? = null
        synchronized(playbackLock) {
            currentFileToStop = currentPlayingFilePath
            currentPlayingFilePath = null // Clear current playing file
        }
        // With a current file, it is marked interrupted and the player stopped; its context is
        // closed by the reading task, or at once when the reader is idle.
        currentFileToStop?.let {
            L.d(TAG, "Stopping current file: $it")
            interruptFilePlaybackInternal(it, true)
        } ?: run {
            // No specific file is marked as playing, but the player might be globally active
            val stopResult = audioPlayer.stopPlay()
            L.d(TAG, "No current file, stopping player globally.")
            // Returns the player's stop result only when no file was current; otherwise 0
            // regardless of the stop.
            return stopResult // Return result of global player stop
        }
        return 0 // If a specific file was targeted for stop
    }

    override fun signalDataComplete() {
        audioPlayer.signalDataComplete()
    }

    fun handleReceivedAudio(audioData: StreamAudio) {
        val filePath = audioData.filePath ?: return
        L.d(TAG, "handleReceivedAudio for $filePath, Flag: ${audioData.streamFlag}")

        // Recording the path marks it as streamed, so a later start waits for the END flag before
        // treating the file as complete.
        filePathSet.add(filePath)
        val context = fileReaderMap[filePath]
        var shouldTriggerContinue = false

        // Flag 3 marks the end of the stream: the file is recorded as complete even with no active
        // context, so a later start plays it straight through.
        if (audioData.streamFlag == 3) {
            L.i(TAG, "END flag received for $filePath")
            completedStreamedFiles[filePath] = true // Mark as complete
            context?.isCompleted = true // Update active context if it exists
            // Trigger continuation if this file is the current one and its context exists
            synchronized(playbackLock){
                if (currentPlayingFilePath == filePath && context != null && !context.isInterrupted) {
                    shouldTriggerContinue = true
                }
            }
        } else {
            // For new data chunks, trigger continuation if this is the current file and it has a context
            synchronized(playbackLock){
                if (currentPlayingFilePath == filePath && context != null && !context.isInterrupted) {
                    shouldTriggerContinue = true
                }
            }
        }
        // Runs after the decision to continue but before it, so format fields are filled on the
        // data before any read.
        dealAudioParams(audioData)
        if (shouldTriggerContinue) {
            L.d(TAG, "Triggering continueFilePlayback for $filePath due to handleReceivedAudio")
            continueFilePlayback(filePath)
        } else if (context == null && audioData.streamFlag == 3) {
            L.d(TAG, "END flag for $filePath, but no active playback context. File marked as complete.")
        } else {
            L.d(TAG, "handleReceivedAudio: Data for $filePath, but not current or no context or interrupted. Playback not triggered now.")
        }

    }
}
