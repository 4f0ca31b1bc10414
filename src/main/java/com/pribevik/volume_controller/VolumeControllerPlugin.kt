/*
 * Connects the Flutter engine to the system AudioManager. onAttachedToEngine must run before any
 * handler, because it fills the lateinit context, audio manager and VolumeController that they all
 * read. Method calls go to VolumeController. onListen registers a broadcast receiver that pushes
 * AudioManager.volumeRatio() to the event sink on each delivery. onCancel and onDetachedFromEngine
 * remove that receiver, and onDetachedFromEngine also clears both channel handlers.
 */
package com.pribevik.volume_controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The Flutter plug-in: a method channel that reads and sets the music volume, and an event channel
 * that sends its ratio each time the system reports a volume change.
 */
class VolumeControllerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    private lateinit var context: Context
    private lateinit var audioManager: AudioManager
    private lateinit var volumeController: VolumeController
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    private var volumeReceiver: BroadcastReceiver? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volumeController = VolumeController(audioManager)
        methodChannel = MethodChannel(binding.binaryMessenger, ChannelName.METHOD)
            .apply { setMethodCallHandler(this@VolumeControllerPlugin) }
        eventChannel = EventChannel(binding.binaryMessenger, ChannelName.EVENT)
            .apply { setStreamHandler(this@VolumeControllerPlugin) }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            MethodName.GET_VOLUME -> result.success(volumeController.getVolume())
            MethodName.SET_VOLUME -> {
                // Both arguments are required: if either is missing, !! throws before setVolume
                // runs, and no result is sent back to Dart.
                volumeController.setVolume(
                    call.argument<Double>(MethodArgument.VOLUME)!!,
                    call.argument<Boolean>(MethodArgument.SHOW_SYSTEM_UI)!!
                )
                result.success(null)
            }
            MethodName.IS_MUTED -> result.success(volumeController.isMuted())
            MethodName.SET_MUTE -> {
                volumeController.setMute(
                    call.argument<Boolean>(MethodArgument.IS_MUTE)!!,
                    call.argument<Boolean>(MethodArgument.SHOW_SYSTEM_UI)!!
                )
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // Drops a receiver left from an earlier listen, so that a repeated onListen never leaves
        // two receivers feeding the sink.
        onCancel(arguments)
        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                events.success(audioManager.volumeRatio())
            }
        }
        // Registered on the application context, so it lives until onCancel or detach and not with
        // any activity.
        context.registerReceiver(volumeReceiver, IntentFilter(EventArgument.VOLUME_CHANGED_ACTION))
    }

    override fun onCancel(arguments: Any?) {
        volumeReceiver?.let { context.unregisterReceiver(it) }
        // Clearing the field makes a later onCancel, such as the one in onDetachedFromEngine, a
        // no-op. Otherwise it would unregister an unregistered receiver, which throws
        // IllegalArgumentException.
        volumeReceiver = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        // The receiver is removed before the channels are dropped, so that no volume event reaches
        // a sink whose engine is gone.
        onCancel(null)
        methodChannel = null
        eventChannel = null
    }
}
