/*
 * Groups integer codes for socket connection, send, frame-check and handshake outcomes. The plain
 * nested classes hold bare constants, while the enums pair each name with a code and offer
 * valueOf(int) to turn a raw code back into a constant. Each valueOf(int) maps any code it does
 * not list to its fallback constant, so an unknown code never throws or yields null.
 */
package com.calverex.smart.android.device;

public class ThingNetWorkConstants {

    /**
     *
     *
     *  Closed call back params
     *
     *
     */
    @Deprecated
    public class ClosedErrorCode{
        /**
         * 当用作closedCallback回调的参数-表示连接被远端关闭
         */
        public static final int CLOSED_FROM_PEER = -20;
        /**
         * 当用作closedCallback回调的参数-表示连接不能保持心跳而关闭
         */
        public static final int CLOSED_HEATBEAT_TIMEOUT = -21;
    }

    /**
     *
     *
     * send byteArr errorcode
     *
     *
     */
    public class SendBytesErrorCode{
        /**
         * 当前无设备信息
         */
        public static final int  NO_DEVICE_INF = -1;
        /**
         * 无错误
         */
        public static final int NO_ERRO = 0;
        /**
         * 连接不存在
         */
        public static final int CONNECTION_NOT_EXIST = -2;

        /**
         * 无回应
         */
        public static final int NO_RESPONSE_FROM_DEVICE = -5;
    }

    /**
     *
     *
     * connection errorcode
     *
     *
     */
    @Deprecated
    public class ConnectionErrorCode{
        /**
         * 创建 sock 失败
         */
        public static final int CREATE_SOCK_FAILD = -7;
        /**
         * 绑定sock 失败
         */
        public static final int BIND_FAIL = -8;
        /**
         * 内部错误
         */
        public static final int INTERNAL_ERRO = -4;
    }

    /**
     *
     *
     *  frame check error
     *
     *
     */
    @Deprecated
    public class ExceptionErrorCode {
        /**
         * These frame constants are package-private, unlike the public send and connection codes;
         * code outside this package reads the same values through ExceptionErrorCodeEnum.
         */
        static final int FRAME_CHECK_HEADER_FOOTER_FAILED = 6;
        static final int FRAME_CHECK_HMAC_FAILED = 7;
        static final int FRAME_CHECK_SEQ_FAIELD = 8;
        static final int FRAME_DECRYPT_DATA_FAILED = 8;
    }

    /**
     *
     *
     *  handshake Error
     *
     *
     */
    @Deprecated
    public class HandShakeErrorCode{
        /**
         * Package-private like the frame constants; HandShakeErrorCodeEnum exposes the same values
         * publicly.
         */
        static final int HANDSHAKE_FAILED_TIMEOUT = 2;
        static final int HANDSHAKE_FAILED_CHECK_RANDA_FAILED = 3;
        static final int HANDSHAKE_FAILED_CHECK_HMAC_FAILED = 7;
    }


    /**
     * Mirrors the frame-check codes of ExceptionErrorCode as a public enum with lookup by code.
     */
    public enum ExceptionErrorCodeEnum {
        DEFAULT(0),
        FRAME_CHECK_HEADER_FOOTER_FAILED(6),
        FRAME_CHECK_HMAC_FAILED(7),
        FRAME_CHECK_SEQ_FAIELD(8);

        int code;

        private ExceptionErrorCodeEnum(int code) {
            this.code = code;
        }

        public int value() {
            return code;
        }

        /**
         * Overloads the compiler-generated valueOf(String), and an int argument selects this one.
         * For example valueOf(7) gives FRAME_CHECK_HMAC_FAILED, while valueOf(0) and any code
         * other than 6, 7 or 8, such as 5, give DEFAULT.
         */
        public static ExceptionErrorCodeEnum valueOf(int code){
            switch (code){
                case 6:
                    return FRAME_CHECK_HEADER_FOOTER_FAILED;
                case 7:
                    return FRAME_CHECK_HMAC_FAILED;
                case 8:
                    return FRAME_CHECK_SEQ_FAIELD;
                default:
                    return DEFAULT;
            }
        }
    }

    /**
     * Public counterpart of HandShakeErrorCode, adding DEFAULT for code 0 and for unknown codes.
     */
    public enum HandShakeErrorCodeEnum{
        DEFAULT(0),
        HANDSHAKE_FAILED_TIMEOUT(2),
        HANDSHAKE_FAILED_CHECK_RANDA_FAILED(3),
        HANDSHAKE_FAILED_CHECK_HMAC_FAILED(7);

        private int code;

        private HandShakeErrorCodeEnum(int code){
            this.code = code;
        }

        public int value(){
            return code;
        }

        /**
         * Codes 2, 3 and 7 map to their constants; anything else, such as 1 or 0, returns DEFAULT,
         * whose value() is 0.
         */
        public static HandShakeErrorCodeEnum valueOf(int code){
            switch (code){
                case 2:
                    return HANDSHAKE_FAILED_TIMEOUT;
                case 3:
                    return HANDSHAKE_FAILED_CHECK_RANDA_FAILED;
                case 7:
                    return HANDSHAKE_FAILED_CHECK_HMAC_FAILED;
                default:
                    return DEFAULT;
            }
        }
    }


    public enum  ConnectFailedCodeEnum{
        CONN_DEFAULT_ERROR(0),
        CONN_CREATE_SOCKET_FAIL(3),
        CONN_GET_IP_FAIL(4),
        CONN_CONNECT_FAIL(5),
        CONN_INVALID_PARAM(6);

        private int value;

        private ConnectFailedCodeEnum(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }

        /**
         * Codes 1 and 2 have no constant here, so they fall back to CONN_DEFAULT_ERROR along with
         * every other unlisted code.
         */
        public static ConnectFailedCodeEnum valueOf(int code){
            switch (code){
                case 3:
                    return CONN_CREATE_SOCKET_FAIL;
                case 4:
                    return CONN_GET_IP_FAIL;
                case 5:
                    return CONN_CONNECT_FAIL;
                case 6:
                    return CONN_INVALID_PARAM;
                default:
                    return CONN_DEFAULT_ERROR;
            }
        }

    }

    public enum  CloseSourceEnum{
        DEFAULT(-1),
        SELF(0),
        PEER(1);

        int value;

        private CloseSourceEnum(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }

        /**
         * The fallback here carries -1, so valueOf(5).value() is -1 and not 5; only 0 and 1
         * round-trip, to SELF and PEER.
         */
        public static CloseSourceEnum valueOf(int code){
            switch (code){
                case 0:
                    return SELF;
                case 1:
                    return PEER;
                default:
                    return DEFAULT;
            }
        }
    }

}
