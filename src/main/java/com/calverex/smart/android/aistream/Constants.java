/*
 * Integer codes shared with the native stream layer, grouped by nested interfaces: session and
 * connection states, packet fragment flags, file, codec and image formats, audio rate and channel
 * layout, close reasons, client and payload types, error codes, user-data attribute ids and event
 * types. Several names recur in more than one group with different values, so always qualify a
 * constant by its group.
 */
package com.calverex.smart.android.aistream;

public interface Constants {

    /**
     * 会话状态
     */
    interface SessionState {
        int CREATE_SUCCESS = 0;
        int CREATE_FAILED = 1;
        int CLOSED_BY_SERVER = 2;
        /**
         * Value 3 here, while the close code of the same name is 1001 and the event type of the
         * same name is 6.
         */
        int AGENT_TOKEN_EXPIRED = 3;
    }

    /**
     * StreamFlag 数据包流标记
     */
    interface StreamFlag {
        /** 单包无分片 / 仅包含帧头部分 */
        int SINGLE_PACKET = 0;
        /** 分片起始（包含帧头） */
        int START = 1;
        /** 分片中间部分（不包含帧头） */
        int IN_PROGRESS = 2;
        /** 分片结束 */
        int END = 3;
    }

    /**
     * 文件类型
     */
    interface FileFormat {
        /**
         * File formats start at 1, so 0 is not a defined format.
         */
        int MP4 = 1;
        int OGG_OPUS = 2;
        int PDF = 3;
        int JSON = 4;
        int MONITORING_LOGS = 5;
        /** 扫地机SLAM数据文件编码 */
        int ROBOT_VACUUM_MAP = 6;
    }

    /**
     * 视频编解码，下同
     */
    interface VideoCodec {
        /**
         * Video codecs use values 0 to 6 with MAX at 99, and audio codecs start at 100, so one int
         * can carry either kind without overlap.
         */
        int MPEG4 = 0;
        int H263 = 1;
        int H264 = 2;
        int MJPEG = 3;
        int H265 = 4;
        int YUV420 = 5;
        int YUV422 = 6;
        int MAX = 99;
    }

    /**
     * 音频编解码
     */
    interface AudioCodec {
        /**
         * Audio codecs run from 100 to 111 with MAX at 199 and INVALID at 200, above both ranges;
         * for example OPUS is 111.
         */
        int ADPCM = 100;
        int PCM = 101;
        int AAC_RAW = 102;
        int AAC_ADTS = 103;
        int AAC_LATM = 104;
        int G711U = 105;
        int G711A = 106;
        int G726 = 107;
        int SPEEX = 108;
        int MP3 = 109;
        int G722 = 110;
        int OPUS = 111;
        int MAX = 199;
        int INVALID = 200;
    }

    /**
     * 图片格式
     */
    interface ImageFormat {
        /**
         * Image formats start at 1, like file formats.
         */
        int JPEG = 1;
        int PNG = 2;
    }

    /**
     * AudioSampleRate
     */
    interface AudioSampleRate {
        /**
         * Each value is the rate itself in hertz, so a constant can be passed directly as a sample
         * rate.
         */
        int SAMPLE_RATE_8000 = 8000;
        int SAMPLE_RATE_16000 = 16000;
        int SAMPLE_RATE_44100 = 44100;
        int SAMPLE_RATE_48000 = 48000;
    }

    /**
     * 音频通道
     */
    interface AudioChannel {
        /**
         * These are layout codes, not channel counts: mono is 0 and stereo 1, so they must not be
         * used where a number of channels is expected.
         */
        int CHANNEL_MONO = 0;//单声道
        int CHANNEL_STEREO = 1;//立体声
    }

    /**
     * 连接状态，下同
     */
    interface ConnectState {
        /**
         * No state has the value 2 and CONNECTED is 3, so code must not treat these values as
         * consecutive steps.
         */
        int IDLE = 0;
        int CONNECTING = 1;
        int CONNECTED = 3;
        int CLOSED_BY_SERVER = 4;
        int CLOSED = 5;
    }

    /**
     * 会话关闭错误码，下同
     */
    interface SessionCloseErrorCode {
        // 正常关闭
        int OK = 200;
        // 请求非法
        int BAD_REQUEST = 400;
        // 认证失败（签名错误或会话冲突等）
        int UNAUTHENTICATED = 401;
        // 会话已过期
        int REQUEST_TIMEOUT = 408;
        // 未找到会话
        int NOT_FOUND = 404;
        // 服务器异常
        int INTERNAL_SERVER_ERROR = 500;
        // 网关错误（如设备不在线）
        int GATEWAY_TIMEOUT = 504;
        // Token 过期
        int AGENT_TOKEN_EXPIRED = 1001;

        // 关闭原因
        // 客户端主动关闭
        int CLOSE_BY_CLIENT = 601;
        // 连接复用
        int CLOSE_BY_REUSE = 602;
        // IO 异常
        int CLOSE_BY_IO = 603;
        // Keepalive 超时或异常
        int CLOSE_BY_KEEPALIVE = 604;
        // 连接过期
        int CLOSE_BY_EXPIRE = 605;
    }


    /**
     * Holds the same codes as SessionCloseErrorCode except the token-expired code 1001.
     */
    interface ConnectionCloseErrorCode {
        // 正常关闭
        int OK = 200;
        // 请求非法
        int BAD_REQUEST = 400;
        // 认证失败（签名错误或会话冲突等）
        int UNAUTHENTICATED = 401;
        // 会话已过期
        int REQUEST_TIMEOUT = 408;
        // 未找到会话
        int NOT_FOUND = 404;
        // 服务器异常
        int INTERNAL_SERVER_ERROR = 500;
        // 网关错误（如设备不在线）
        int GATEWAY_TIMEOUT = 504;

        // 关闭原因
        // 客户端主动关闭
        int CLOSE_BY_CLIENT = 601;
        // 连接复用
        int CLOSE_BY_REUSE = 602;
        // IO 异常
        int CLOSE_BY_IO = 603;
        // Keepalive 超时或异常
        int CLOSE_BY_KEEPALIVE = 604;
        // 连接过期
        int CLOSE_BY_EXPIRE = 605;
    }

    /**
     * 客户端类型，下同
     */
    interface ClientType {
        /**
         * ThingStreamConnectInfo.clientType defaults to APP.
         */
        int DEVICE = 1;
        int APP = 2;
    }

    /**
     * 负载数据类型（设备整型方式），下同
     */
    interface PayloadType {
        /**
         * Kind or width of a user-data attribute value; sendEventPayloadsEnd tags its data id as
         * UINT16 and passes it as a decimal string.
         */
        int UINT8 = 1;
        int UINT16 = 2;
        int UINT32 = 3;
        int UINT64 = 4;
        int BYTES = 5;
        int STRING = 6;
    }

    /**
     * 会话错误码，下同
     */
    interface StreamErrorCode {
        /**
         * Zero means success; failures fall in 31000 to 31021 for connection, crypto, packet and
         * player problems, and from 39001 upward for SDK-internal ones.
         */
        int OK = 0;

        // 连接管理层错误码
        int CONNECTING = 31000;
        /**
         * Connection-layer failures run from 31001 through 31005, following CONNECTING at 31000.
         */
        int CONNECT_FAILED = 31001;
        int CONNECT_TIMEOUT = 31002;
        int PROTOCOL_UNSUPPORTED = 31003;
        int NO_MEMORY = 31004;
        int SOCKET_CREATE_FAILED = 31005;

        // 加密相关错误码
        int HKDF_ERROR = 31006;
        int INVALID_KEY = 31007;
        int CIPHER_SETUP_ERROR = 31008;
        int ENCRYPTION_ERROR = 31009;

        // 解密相关错误码
        int DECRYPTION_ERROR = 31010;
        int SIGNATURE_ERROR = 31011;
        int JNI_ERROR = 31012;
        int BUILD_PACKET_ERROR = 31013;
        int PAYLOAD_MISMATCH = 31014;
        int NOT_ENOUGH_DATA = 31015;
        int VERIFY_SIGNATURE_FAILED = 31016;
        int PARSE_ATTRIBUTE_FAILED = 31017;
        int PARSE_PAYLOAD_FAILED = 31018;

        // 音频播放错误码
        int PLAYER_START_FAILED = 31019;
        int PLAYER_NOT_INITIALIZED = 31020;
        int AUDIO_TRACK_INIT_FAILED = 31021;
        int AUDIO_TRACK_PLAY_FAILED = 31021;

        // SDK 内部错误码
        int INTERNAL_ERROR = 39001;
        int ILLEGAL_ARGUMENT = 39002;
        int REQUEST_FAILED = 39003;
        int NOT_CONNECTED = 39004;
        int SESSION_NOT_FOUND = 39005;
        int INVALID_EVENT_ID = 39006;
        int INVALID_DATA_CHANNEL = 39007;
        int INVALID_PACKET = 39008;
        int FILE_IO_ERROR = 39009;
        int SEND_DATA_FAILED = 39010;
        int DISCONNECT_BY_PEER = 39012;
        int IMAGE_FORMAT_ERROR = 39013;
        int RECORDING_INIT_FAILED = 39014;
        int RECORDING_DB_INIT_FAILED = 39015;
    }

    /**
     * 用户数据属性类型，下同
     */
    interface UserDataAttributeType {
        /**
         * Attribute ids start at 1001; sendEventPayloadsEnd appends PAYLOADS_END_DATA_ID (1002)
         * itself, so callers need not add it.
         */
        int LANGUAGE = 1001;
        /** Payloads End Event 标识ID */
        int PAYLOADS_END_DATA_ID = 1002;
        /** AI Chat 用户数据 */
        int AI_CHAT_USER_DATA = 1003;
        int SUPPORTED_AUDIOS = 1004;
        int SUPPORTED_VIDEOS = 1005;
    }

    /**
     * 事件类型，下同
     */
    interface EventType {
        /** 事件流开始 */
        int START = 0;
        /** 载荷结束 */
        int PAYLOADS_END = 1;
        /** 事件流结束 */
        int END = 2;
        /** 1次性事件 */
        int ONE_SHOT = 3;
        /** 插话事件，用户主动结束上次播放 */
        int CHAT_BREAK = 4;
        /** 服务端 VAD 检测事件 */
        int SERVER_VAD = 5;
        /** Agent token 过期 */
        int AGENT_TOKEN_EXPIRED = 6;
    }
}
