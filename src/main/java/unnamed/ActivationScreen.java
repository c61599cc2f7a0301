/*
 * Runs a three-page activation screen: an intro page, a waiting page while a background thread
 * sends one HTTP order request, and a result page that shows the server's status text. Key presses
 * reach handleKey, which moves the static step through setStep; setStep wraps the intro text,
 * starts the worker thread, or builds the result lines, and draw paints whichever page is current.
 * The worker (run) chains fetchUrl, parseResponse and checkResult and then sets resultState, which
 * the UI thread reads on the next key press. All page state lives in static fields shared by every
 * instance, and an accepted result is stored as one boolean in a record store so isActivated can
 * report it on later launches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import zenrevio.ARPGmidlet;

/**
 * Implements Runnable only so startRequest can pass this object to a new Thread; run is the single
 * background task, and the rest of the methods run on the caller's thread.
 */
public final class ActivationScreen implements Runnable {

    /**
     * Current page: 0 intro, 1 waiting for the request, 2 result. draw and handleKey both switch
     * on it, setStep writes it only after its page work is done, and reset puts it back to 0.
     */
    public static int step;

    /**
     * Wrapped lines of the result page, filled by buildStatusText or buildErrorText during
     * setStep(2). draw reads it at step 2 without a null check, so it has to be set before that
     * page is painted.
     */
    private static String[] statusLines;

    /**
     * Wrapped intro text, built by setStep(0). draw reads it at step 0, so setStep(0) has to run
     * before the first paint and again after every reset.
     */
    private static String[] introLines;

    /**
     * Set to true by checkResult when the single character after "hRet" is 0. setStep(2) persists
     * it through saveRecord, and handleKey uses it at step 2 to choose between entering the stage
     * and leaving the screen.
     */
    public static boolean activated;

    /**
     * Status value taken from the response text after the "status" key, trimmed in run;
     * buildStatusText compares it with the code slots of messages.
     */
    private static String statusCode;

    /**
     * Message text of the table row that matched statusCode; only the wrapped statusLines are
     * drawn.
     */
    private static String statusMessage;

    /**
     * One font serves both for measuring in wrapText and for painting in draw, so the widths
     * measured while wrapping match what ends up on screen.
     */
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Game canvas used to leave this screen through changeState or to enter a stage through
     * gotoStage once activation is accepted.
     */
    private GameCanvas navigator;

    /**
     * Request outcome: 0 while the worker runs (set by startRequest), 2 once fetchUrl or
     * parseResponse has failed, 1 when run has finished. run writes 1 at its end even after a
     * failure, so setStep(2) checks errorMessage first to tell a failed request from a finished
     * one.
     */
    private static byte resultState;

    /**
     * Error text shown instead of the status table. run clears it at the start of each request and
     * fetchUrl or parseResponse set it on failure; unlike the other state it is an instance field.
     */
    public String errorMessage;

    // The gateway the order request goes through; the application property Gateway-URL
    // (JAD or manifest) replaces it.
    private static String serverUrl = "http://10.0.0.172";

    private static String orderUrl = "http://gmp.i139.cn/bizcontrol/OrderSingleGame?sender=202&cpId=YOUR_CP_ID&cpServiceId=YOUR_CP_SERVICE_ID&channelId=1000";

    /**
     * Keys looked up in the response body by parseResponse: index 0 is followed by the
     * one-character result flag, index 1 by the status code, which runs to the end of the body.
     */
    private static String[] responseKeys = {"hRet", "status"};

    /**
     * Concatenated into introText and into the message for code 1300; both are built once when the
     * class loads.
     */
    private static String gameTitle = "M\u00e1u c\u1ee7a s\u1ef1 k\u1ef3 di\u1ec7u th\u1ecbt - Phantom ma thu\u1eadt c\u1ee7a Opera";

    /**
     * Also concatenated into introText and the 1300 message at class load, so assigning a new
     * value at runtime would leave those texts unchanged.
     */
    private static String gamePrice = "8 nh\u00e2n d\u00e2n t\u1ec7";

    /**
     * Intro page text. Its "\n" separators start new lines in wrapText as long as the text before
     * each one fits within the 230-pixel wrap width.
     */
    private static String introText = "T\u00ean tro\u0300 ch\u01a1i:" + gameTitle
            + "\n\u6e38\u620f\u4ef7\u683c\uff1a" + gamePrice
            + "\n\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff0c\u6fc0\u6d3b\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51\uff0c\u5982\u679c\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6e38\u620f\uff0c\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6263\u8d39\uff0e";

    /**
     * Flat table of pairs: each even index holds a status code and the next odd index its message.
     * buildStatusText walks it two slots at a time, so entries must stay paired and in step. An
     * empty message still produces a line holding only the code suffix. Example: status "1300"
     * matches an even slot, and the slot after it, built from gameTitle and gamePrice, becomes the
     * message.
     */
    private static final String[] messages = {
        "0", /* status code */
        "",
        /* message */
        "100", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng t\u1ed3n t\u1ea1i, mua th\u1ea5t b\u1ea1i", /* message */
        "101", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n c\u00f3 m\u1ed9t l\u1ed7i, kh\u00f4ng mua", /*
	                                                                 * message
	                                                                 */
        "102", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u00f3ng c\u1eeda, mua th\u1ea5t b\u1ea1i", /*
	                                                                                          * message
	                                                                                          */
        "103", /* status code */
        "Truy thu s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n, thanh to\u00e1n \u0111\u1ec3 mua h\u00e0ng", /*
	                                                                  * message
	                                                                  */
        "104", /* status code */
        "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n s\u1eed d\u1ee5ng doanh nghi\u1ec7p", /* message */
        "105", /* status code */
        "M\u00e3 l\u1ed7i kinh doanh", /* message */
        "106", /* status code */
        "D\u1ecbch v\u1ee5 m\u00e3 l\u1ed7i", /* message */
        "107", /* status code */
        "Doanh nghi\u1ec7p kh\u00f4ng t\u1ed3n t\u1ea1i", /* message */
        "108", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 b\u1ecb \u0111\u00ecnh ch\u1ec9 d\u1ecbch v\u1ee5, kinh doanh kh\u00e1c", /*
	                                                                            * message
	                                                                            */
        "109", /* status code */
        "C\u00e1c lo\u1ea1i h\u00ecnh d\u1ecbch v\u1ee5 kh\u00f4ng t\u1ed3n t\u1ea1i", /*
	                                                                * message
	                                                                */
        "110", /* status code */
        "C\u00e1c lo\u1ea1i h\u00ecnh d\u1ecbch v\u1ee5 ch\u01b0a m\u1edf", /* message */
        "111", /* status code */
        "C\u00e1c doanh nghi\u1ec7p ch\u01b0a m\u1edf, do \u0111\u00f3, ch\u01a1", /*
	                                                               * message
	                                                               */
        "112", /* status code */
        "C\u00e1c nh\u00e0 cung c\u1ea5p tr\u00f2 ch\u01a1i m\u00e3 l\u1ed7i", /*
	                                                               * message
	                                                               */
        "113", /* status code */
        "Tr\u00f2 ch\u01a1i cung c\u1ea5p kh\u00f4ng t\u1ed3n t\u1ea1i", /*
	                                                         * message
	                                                         */
        "114", /* status code */
        "C\u00e1c doanh nghi\u1ec7p \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u00ecnh ch\u1ec9 d\u1ecbch v\u1ee5", /*
	                                                                            * message
	                                                                            */
        "115", /* status code */
        "B\u1ea1n c\u0169ng c\u00f3 th\u1ec3 \u0111\u1eb7t h\u00e0ng kinh doanh n\u00e0y, xin vui l\u00f2ng \u0111\u1ec3", /*
	                                                                                       * message
	                                                                                       */
        "116", /* status code */
        "\u0110\u00ecnh ch\u1ec9 s\u1eed d\u1ee5ng ra l\u1ec7nh cho c\u00e1c g\u00f3i d\u1ecbch v\u1ee5", /*
	                                                                            * message
	                                                                            */
        "117", /* status code */
        "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n s\u1eed d\u1ee5ng doanh nghi\u1ec7p", /*
	                                                                         * message
	                                                                         */
        "118", /* status code */
        "B\u1ea1n \u0111\u00e3 ra l\u1ec7nh cho doanh nghi\u1ec7p n\u00e0y", /*
	                                                              * message
	                                                              */
        "119", /* status code */
        "Giai \u0111o\u1ea1n cam k\u1ebft c\u1ee7a b\u1ea1n h\u1ebft h\u1ea1n, b\u1ea1n kh\u00f4ng th\u1ec3 b\u1ecf \u0111\u0103ng k\u00fd t\u1eeb doanh nghi\u1ec7p n\u00e0y", /*
	                                                                                                                 * message
	                                                                                                                 */
        "120", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "121", /* status code */
        "Kh\u00f4ng c\u00f3 kinh doanh", /* message */
        "122", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "123", /* status code */
        "Gi\u00e1 kinh doanh cho ti\u00eau c\u1ef1c", /* message */
        "124", /* status code */
        "L\u1ed7i \u0111\u1ecbnh d\u1ea1ng gi\u00e1 kinh doanh", /*
	                                                                     * message
	                                                                     */
        "125", /* status code */
        "Gi\u00e1 kinh doanh l\u00e0 ra kh\u1ecfi ph\u1ea1m vi", /*
	                                                                     * message
	                                                                     */
        "126", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "127", /* status code */
        "C\u00e2n b\u1eb1ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n l\u00e0 \u00edt h\u01a1n", /*
	                                                                           * message
	                                                                           */
        "128", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "129", /* status code */
        "B\u1ea1n \u0111\u00e3 l\u00e0 ng\u01b0\u1eddi d\u00f9ng \u0111\u00e3 \u0111\u0103ng k\u00fd", /*
	                                                                       * message
	                                                                       */
        "130", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "131", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "132", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "133", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "134", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "135", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "136", /* status code */
        "M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng ch\u00ednh x\u00e1c", /*
	                                                                      * message
	                                                                      */
        "139", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "140", /* status code */
        "B\u1ea1n kh\u00f4ng y\u00eau c\u1ea7u doanh nghi\u1ec7p n\u00e0y", /*
	                                                                            * message
	                                                                            */
        "141", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "142", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "143", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "201", /* status code */
        "T\u00e0i kho\u1ea3n th\u1ebb \u0111\u00e3 t\u1ed3n t\u1ea1i", /*
	                                                            * message
	                                                            */
        "202", /* status code */
        "C\u00e2n b\u1eb1ng \u0111i\u1ec3m c\u1ee7a b\u1ea1n l\u00e0 \u00edt h\u01a1n", /*
	                                                                  * message
	                                                                  */
        "203", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "204", /* status code */
        "Ti\u1ec3u s\u1eed v\u00e0 nhi\u1ec1u h\u01a1n gi\u1edbi h\u1ea1n t\u1ed1i \u0111a trong ng\u00e0y", /*
	                                                                                             * message
	                                                                                             */
        "205", /* status code */
        "B\u1ea1n ch\u1ec9 n\u1ea1p ti\u1ec1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a th\u00e1ng", /*
	                                                                                              * message
	                                                                                              */
        "206", /* status code */
        "Chi ti\u00eau \u0111i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a m\u1ed7i", /*
	                                                                                                               * message
	                                                                                                               */
        "207", /* status code */
        "Ti\u00eau th\u1ee5 \u0111i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a trong ng\u00e0y", /*
	                                                                                                             * message
	                                                                                                             */
        "208", /* status code */
        "Chi ti\u00eau \u0111i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a th\u00e1ng", /*
	                                                                                                               * message
	                                                                                                               */
        "280", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "281", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "282", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "1000", /* status code */
        "", /* message */
        "1100", /* status code */
        "Xin ch\u00fac m\u1eebng, b\u1ea1n c\u00f3 X \u0111\u00f4 la n\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng, t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n XXX s\u1ebd ch\u1ec9", /*
	                                                                               * message
	                                                                               */
        "1102", /* status code */
        "", /* message */
        "1103", /* status code */
        "", /* message */
        "1104", /* status code */
        "", /* message */
        "1105", /* status code */
        "", /* message */
        "1106", /* status code */
        "", /* message */
        "1111", /* status code */
        "Thanh to\u00e1n m\u00e3 l\u1ed7i", /* message */
        "1112", /* status code */
        "M\u00e3 n\u1ea1p l\u1ea1i l\u00e0 kh\u00f4ng h\u1ee3p l\u1ec7", /* message */
        "1113", /* status code */
        "M\u00e3 s\u1ed1 n\u1ea1p ti\u1ec1n tr\u00ean t\u00ednh h\u1ee3p l\u1ec7", /*
	                                                                   * message
	                                                                   */
        "1114", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 n\u1ea1p ti\u1ec1n", /*
	                                                                          * message
	                                                                          */
        "1115", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "1116", /* status code */
        "H\u1ec7 th\u1ed1ng b\u1ea5t th\u01b0\u1eddng", /* message */
        "1117", /* status code */
        "", /* message */
        "1118", /* status code */
        "S\u1ea1c m\u00e3 l\u1ed7i", /* message */
        "1120", /* status code */
        "L\u1ed7i m\u1ea1ng", /* message */
        "1121", /* status code */
        "L\u1ed7i m\u1ea1ng", /* message */
        "1122", /* status code */
        "L\u1ed7i m\u1ea1ng", /* message */
        "1123", /* status code */
        "", /* message */
        "1170", /* status code */
        "Unknown truy v\u1ea5n lo\u1ea1i", /* message */
        "1171", /* status code */
        "B\u1eaft \u0111\u1ea7u t\u1eeb s\u1ed1 serial kh\u00f4ng \u0111\u01b0\u1ee3c \u00edt h\u01a1n 1", /*
	                                                                                  * message
	                                                                                  */
        "1172", /* status code */
        "S\u1ed1 l\u01b0\u1ee3ng h\u1ed3 s\u01a1 l\u1edbn h\u01a1n 0", /*
	                                                             * message
	                                                             */
        "1173", /* status code */
        "Ng\u00e0y b\u1eaft \u0111\u1ea7u truy v\u1ea5n n\u00ean \u0111\u01b0\u1ee3c l\u1edbn h\u01a1n so v\u1edbi ng\u00e0y k\u1ebft th\u00fac", /*
	                                                                                                       * message
	                                                                                                       */
        "1175", /* status code */
        "WAP \u0111\u1ee9ng-m\u1ed9t m\u00ecnh", /* message */
        "1176", /* status code */
        "WAP tr\u1ef1c tuy\u1ebfn tr\u00f2 ch\u01a1i", /* message */
        "1177", /* status code */
        "Client-side \u0111\u1ed9c \u200b\u200bl\u1eadp", /* message */
        "1178", /* status code */
        "Ph\u00eda m\u00e1y kh\u00e1ch tr\u1ef1c tuy\u1ebfn", /* message */
        "1180", /* status code */
        "\u0110\u0103ng nh\u1eadp th\u1ea5t b\u1ea1i, xin vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i", /*
	                                                                           * message
	                                                                           */
        "1181", /* status code */
        "Truy thu s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n, thanh to\u00e1n \u0111\u1ec3 mua h\u00e0ng", /*
	                                                                                        * message
	                                                                                        */
        "1182", /* status code */
        "C\u00e2n b\u1eb1ng \u0111i\u1ec3m c\u1ee7a b\u1ea1n l\u00e0 \u00edt h\u01a1n", /*
	                                                                        * message
	                                                                        */
        "1183", /* status code */
        "Ti\u1ec3u s\u1eed v\u00e0 nhi\u1ec1u h\u01a1n gi\u1edbi h\u1ea1n t\u1ed1i \u0111a trong ng\u00e0y", /*
	                                                                                               * message
	                                                                                               */
        "1184", /* status code */
        "B\u1ea1n ch\u1ec9 n\u1ea1p ti\u1ec1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a th\u00e1ng", /*
	                                                                                                * message
	                                                                                                */
        "1185", /* status code */
        "Do l\u1ed7i logic g\u00e2y ra b\u1edfi c\u00e1c h\u1ec7 th\u1ed1ng ph\u1ee5 thanh to\u00e1n", /*
	                                                                                           * message
	                                                                                           */
        "1186", /* status code */
        "Chi ti\u00eau \u0111i\u1ec3m c\u1ee7a b\u1ea1n \u0111\u00e3 v\u01b0\u1ee3t qu\u00e1 gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a th\u00e1ng", /*
	                                                                                                 * message
	                                                                                                 */
        "1199", /* status code */
        "Ki\u1ec3m so\u00e1t kh\u00f4ng x\u00e1c th\u1ef1c", /* message */
        "1200", /* status code */
        "", /* message */
        "1201", /* status code */
        "", /* message */
        "1202", /* status code */
        "", /* message */
        "1203", /* status code */
        "", /* message */
        "1204", /* status code */
        "", /* message */
        "1205", /* status code */
        "", /* message */
        "1207", /* status code */
        "", /* message */
        "1208", /* status code */
        "", /* message */
        "1270", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1271", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1272", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1273", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1274", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1275", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1276", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1277", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1278", /* status code */
        "\u0110\u0103ng nh\u1eadp th\u1ea5t b\u1ea1i, xin vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i", /*
	                                                                           * message
	                                                                           */
        "1280", /* status code */
        "", /* message */
        "1281", /* status code */
        "\u0110\u0103ng nh\u1eadp th\u1ea5t b\u1ea1i, xin vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i", /*
	                                                                           * message
	                                                                           */
        "1282", /* status code */
        "Ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng t\u1ed3n t\u1ea1i - Qu\u1ea3n l\u00fd ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                                 * message
	                                                                                 */
        "1288", /* status code */
        "\u0110i\u1ec3m t\u00e0i kho\u1ea3n \u0111\u1ec3 m\u1edf m\u1ed9t th\u1ea5t b\u1ea1i t\u00e0i kho\u1ea3n", /*
	                                                                        * message
	                                                                        */
        "1297", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                         * message
	                                                                         */
        "1300", /* status code */
        gameTitle + "K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng, c\u00e1c tr\u00f2 ch\u01a1i k\u00edch ho\u1ea1t chargeback"
                + gamePrice + "Xin vui l\u00f2ng ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i.", /* message */
        "1301", /* status code */
        "K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng, s\u1ef1 k\u00edch ho\u1ea1t kh\u00f4ng chargeback, xin vui l\u00f2ng ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i.", /*
	                                                                                                                * message
	                                                                                                                */
        "1302", /* status code */
        "", /* message */
        "1303", /* status code */
        "", /* message */
        "1311", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng y\u00eau c\u1ea7u c\u00e1c g\u00f3i t\u01b0\u01a1ng \u1ee9ng cho tr\u1ea1ng th\u00e1i phi th\u01b0\u01a1ng m\u1ea1i c\u1ee7a c\u00e1c doanh nghi\u1ec7p ng\u01b0\u1eddi ti\u00eau d\u00f9ng", /*
	                                                                                                                                 * message
	                                                                                                                                 */
        "1312", /* status code */
        "Y\u00eau c\u1ea7u ng\u01b0\u1eddi d\u00f9ng kinh doanh c\u1ee7a ng\u01b0\u1eddi ti\u00eau d\u00f9ng thu\u1ed9c g\u00f3i kh\u00f4ng t\u1ed3n t\u1ea1i m\u1ed1i quan h\u1ec7 \u0111\u1eb7t h\u00e0ng", /*
	                                                                                                                         * message
	                                                                                                                         */
        "1316", /* status code */
        "Ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng t\u1ed3n t\u1ea1i c\u00e1c g\u00f3i ph\u1ea7n m\u1ec1m \u0111\u00e3 ra l\u1ec7nh cho m\u1ed1i quan h\u1ec7", /*
	                                                                                                          * message
	                                                                                                          */
        "1318", /* status code */
        "Y\u00eau c\u1ea7u ng\u01b0\u1eddi s\u1eed d\u1ee5ng nh\u00e0 n\u01b0\u1edbc c\u1ee7a c\u00e1c doanh nghi\u1ec7p ng\u01b0\u1eddi ti\u00eau d\u00f9ng thu\u1ed9c c\u00e1c g\u00f3i ch\u01b0a c\u00f3 m\u1eb7t trong di\u1ec5n \u0111\u00e0n", /*
	                                                                                                                                                                              * message
	                                                                                                                                                                              */
        "1320", /* status code */
        "Hi\u1ec7n t\u1ea1i \u0111\u1ec3 m\u1ed1i quan h\u1ec7", /* message */
        "1322", /* status code */
        "Y\u00eau c\u1ea7u ng\u01b0\u1eddi s\u1eed d\u1ee5ng kinh doanh c\u1ee7a ng\u01b0\u1eddi ti\u00eau d\u00f9ng thu\u1ed9c g\u00f3i kh\u00f4ng t\u1ed3n t\u1ea1i", /*
	                                                                                                                 * message
	                                                                                                                 */
        "1323", /* status code */
        "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u1ec3 t\u1ea3i v\u1ec1 h\u1ed3 s\u01a1, xin vui l\u00f2ng l\u1ea1i t\u1ea3i.", /*
	                                                                                                              * message
	                                                                                                              */
        "1324", /* status code */
        "Kinh doanh \u0111\u1ed9c l\u1eadp kh\u00f4ng tr\u1ea3 ti\u1ec1n", /*
	                                                                           * message
	                                                                           */
        "1325", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c g\u1eedi \u0111\u1ebfn s\u1ef1 th\u1ea5t b\u1ea1i tham s\u1ed1 y\u00eau c\u1ea7u servlet", /*
	                                                                                                         * message
	                                                                                                         */
        "1328", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng nh\u00e0 n\u01b0\u1edbc \u0111\u00ecnh ch\u1ec9 kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                              * message
	                                                                                              */
        "1329", /* status code */
        "", /* message */
        "1331", /* status code */
        "", /* message */
        "1333", /* status code */
        "", /* message */
        "1340", /* status code */
        "", /* message */
        "1342", /* status code */
        "", /* message */
        "1388", /* status code */
        "", /* message */
        "1399", /* status code */
        "M\u1ed9t l\u1ed7i kh\u00f4ng r\u00f5", /* message */
        "1600", /* status code */
        "", /* message */
        "1601", /* status code */
        "", /* message */
        "1604", /* status code */
        "", /* message */
        "1605", /* status code */
        "", /* message */
        "1607", /* status code */
        "", /* message */
        "1608", /* status code */
        "", /* message */
        "1610", /* status code */
        "", /* message */
        "1611", /* status code */
        "Ki\u1ec3m so\u00e1t ng\u01b0\u1eddi d\u00f9ng - ng\u00e0y \u0111\u1ecbnh d\u1ea1ng sai", /*
	                                                                                     * message
	                                                                                     */
        "1615", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u1ec3 ki\u1ec3m so\u00e1t c\u00e1c \u0111\u1ecbnh d\u1ea1ng email l\u00e0 kh\u00f4ng \u0111\u00fang", /*
	                                                                                               * message
	                                                                                               */
        "1616", /* status code */
        "C\u00e1c m\u1eadt kh\u1ea9u ng\u01b0\u1eddi d\u00f9ng c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o", /*
	                                                                                           * message
	                                                                                           */
        "1670", /* status code */
        "Kh\u00f4ng th\u1ec3 truy v\u1ea5n th\u00f4ng tin ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                        * message
	                                                                        */
        "1671", /* status code */
        "Kh\u00f4ng th\u1ec3 truy v\u1ea5n c\u00e1c m\u1eadt kh\u1ea9u ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                                  * message
	                                                                                  */
        "1672", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u00f3ng b\u0103ng", /* message */
        "1673", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111\u0103ng nh\u1eadp t\u1eaft", /*
	                                                                      * message
	                                                                      */
        "1674", /* status code */
        "Kh\u00f4ng th\u1ec3 s\u1eeda \u0111\u1ed5i th\u00f4ng tin ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                           * message
	                                                                           */
        "1675", /* status code */
        "Kh\u00f4ng th\u1ec3 s\u1eeda \u0111\u1ed5i m\u1eadt kh\u1ea9u ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                             * message
	                                                                             */
        "1677", /* status code */
        "Ng\u01b0\u1eddi d\u00f9ng \u0111\u00e3 \u0111\u0103ng k\u00fd kh\u00f4ng th\u00e0nh c\u00f4ng", /*
	                                                                                  * message
	                                                                                  */
        "1678", /* status code */
        "\u0110\u0103ng nh\u1eadp th\u1ea5t b\u1ea1i cho ng\u01b0\u1eddi s\u1eed d\u1ee5ng", /*
	                                                                                      * message
	                                                                                      */
        "1680", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng kh\u00f4ng t\u1ed3n t\u1ea1i - \u0111i\u1ec1u khi\u1ec3n ng\u01b0\u1eddi d\u00f9ng", /*
	                                                                                  * message
	                                                                                  */
        "1681", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i l\u1ed7i", /* message */
        "1682", /* status code */
        "M\u1eadt kh\u1ea9u ng\u01b0\u1eddi d\u00f9ng l\u00e0 kh\u00f4ng ch\u00ednh x\u00e1c", /*
	                                                                              * message
	                                                                              */
        "1690", /* status code */
        "", /* message */
        "1691", /* status code */
        "Th\u00f4ng tin li\u00ean l\u1ea1c ki\u1ec3m so\u00e1t ng\u01b0\u1eddi s\u1eed d\u1ee5ng x\u00e1c th\u1ef1c th\u1ea5t b\u1ea1i", /*
	                                                                                                                  * message
	                                                                                                                  */
        "1693", /* status code */
        "Ki\u1ec3m so\u00e1t ng\u01b0\u1eddi d\u00f9ng - Giao di\u1ec7n t\u00ean kh\u00f4ng t\u1ed3n t\u1ea1i", /*
	                                                                                     * message
	                                                                                     */
        "1694", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng \u0111i\u1ec1u khi\u1ec3n giao di\u1ec7n kh\u00f4ng c\u00f3 s\u1eb5n", /*
	                                                                                          * message
	                                                                                          */
        "1695", /* status code */
        "Ki\u1ec3m so\u00e1t ng\u01b0\u1eddi d\u00f9ng - Giao di\u1ec7n c\u1ea5u h\u00ecnh l\u1ed7i", /*
	                                                                                  * message
	                                                                                  */
        "1699", /* status code */
        "Ng\u01b0\u1eddi s\u1eed d\u1ee5ng ki\u1ec3m so\u00e1t - gi\u1edbi t\u00ednh kh\u00f4ng ph\u1ea3i l\u00e0 trong ph\u1ea1m vi", /*
	                                                                                                                        * message
	                                                                                                                        */
        "1800", /* status code */
        "", /* message */
        "1801", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1813", /* status code */
        "C\u00e1c nh\u00e0 cung c\u1ea5p tr\u00f2 ch\u01a1i \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                           * message
	                                                                                           */
        "1814", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1817", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1818", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1819", /* status code */
        "Tr\u00f2 ch\u01a1i cung c\u1ea5p kh\u00f4ng t\u1ed3n t\u1ea1i", /*
	                                                             * message
	                                                             */
        "1831", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 b\u1ecb \u0111\u00ecnh ch\u1ec9",
        "1832", /* status code */
        "Kinh doanh n\u00e0y kh\u00f4ng ph\u1ea3i l\u00e0 tr\u00ean \u0111\u01b0\u1eddng d\u00e2y, do \u0111\u00f3, ch\u01a1", /*
	                                                                                            * message
	                                                                                            */
        "1833", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                     * message
	                                                                                     */
        "1835", /* status code */
        "Doanh nghi\u1ec7p n\u00e0y \u0111\u1ec3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                             * message
	                                                                                             */
        "1836", /* status code */
        "Kinh doanh n\u00e0y l\u00e0 \u0111\u1ec3 \u0111\u01b0\u1ee3c ki\u1ec3m tra", /*
	                                                                         * message
	                                                                         */
        "1838", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1839", /* status code */
        "Kinh doanh n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i", /* message */
        "1840", /* status code */
        "", /* message */
        "1853", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                     * message
	                                                                                     */
        "1854", /* status code */
        "Th\u00f4ng tin \u0111\u1ea7u v\u00e0o", /* message */
        "1855", /* status code */
        "Kinh doanh n\u00e0y l\u00e0 \u0111\u1ec3 \u0111\u01b0\u1ee3c ki\u1ec3m tra", /*
	                                                                         * message
	                                                                         */
        "1856", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 b\u1ecb \u0111\u00ecnh ch\u1ec9",
        "1857", /* status code */
        "Doanh nghi\u1ec7p n\u00e0y \u0111\u1ec3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                             * message
	                                                                                             */
        "1858", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1859", /* status code */
        "Kinh doanh n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i", /* message */
        "1874", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "1875", /* status code */
        "Kh\u00f4ng th\u1ec3 \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n, h\u00e3y th\u1eed l\u1ea1i", /*
	                                                                                              * message
	                                                                                              */
        "1876", /* status code */
        "\u0110i\u1ec7n tho\u1ea1i c\u1ee7a Trung Qu\u1ed1c s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng s\u1eed d\u1ee5ng kinh doanh n\u00e0y", /*
	                                                                                                                  * message
	                                                                                                                  */
        "1877", /* status code */
        "Xin vui l\u00f2ng s\u1eed d\u1ee5ng truy c\u1eadp \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng",
        "1878", /* status code */
        "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng kinh doanh", /*
	                                                                                    * message
	                                                                                    */
        "1883", /* status code */
        "Kinh doanh n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c ra kh\u1ecfi d\u00e2y chuy\u1ec1n l\u1eafp r\u00e1p", /*
	                                                                                     * message
	                                                                                     */
        "1885", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1886", /* status code */
        "M\u1ea1ng \u0111ang b\u1eadn, vui l\u00f2ng th\u1eed l\u1ea1i sau", /*
	                                                                     * message
	                                                                     */
        "1889", /* status code */
        "Kinh doanh n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i", /* message */
        "9000", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9001", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9002", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9003", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9005", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9007", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9008", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9009", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9010", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9011", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9012", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9013", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9014", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9015", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9017", /* status code */
        "\u0110\u1ecba ch\u1ec9 m\u1ea1ng m\u00e0 kh\u00f4ng c\u1ea7n s\u1ef1 cho ph\u00e9p, kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c truy c\u1eadp", /*
	                                                                                            * message
	                                                                                            */
        "9598", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9599", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9601", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9602", /* status code */
        "CMWAP c\u00e1ch \u0111\u1ec3 k\u1ebft n\u1ed1i v\u1edbi m\u1ea1ng", /* message */
        "9701", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9801", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9802", /* status code */
        "H\u1ec7 th\u1ed1ng \u0111ang b\u1eadn, kh\u00f4ng c\u00f3 s\u1eb5n ngay b\u00e2y gi\u1edd, h\u00e3y th\u1eed l\u1ea1i sau.", /*
	                                                                                                     * message
	                                                                                                     */
        "9902", /* status code */
        "WAP port error", /* message */
        "9999", /* status code */
        "M\u1ed9t l\u1ed7i kh\u00f4ng r\u00f5" /* message */

    };

    /**
     * Because serverUrl is static, a Gateway-URL property replaces the default gateway for every
     * instance, not just this one.
     */
    public ActivationScreen(GameCanvas navigator) {
        this.navigator = navigator;
        // ARPGmidlet.instance is dereferenced here, so the midlet has to be set up before this
        // screen is built.
        String gateway = ARPGmidlet.instance.getAppProperty("Gateway-URL");
        if (gateway != null) {
            serverUrl = gateway;
        }
        // Clears the static page state that an earlier visit to this screen may have left behind.
        this.reset();
    }

    /**
     * Returns to the intro page and drops both line arrays, the accepted flag and the status.
     * resultState and errorMessage keep their values until the next request overwrites them.
     */
    private void reset() {
        step = 0;
        // With both arrays null, setStep(0) has to run again before the intro page can be drawn.
        statusLines = introLines = null;
        activated = false;
        statusCode = statusMessage = null;
    }

    // Fetches the URL through the WAP gateway, passing the real host in X-Online-Host.
    public final String fetchUrl(String s) {
        // Returns the response body as a String, or null when the HTTP status is not 200, the body
        // length is unknown or zero, or any exception occurs. Every failure path sets resultState
        // to 2 and fills errorMessage, and the finally block closes the stream and connection on
        // all paths.
        HttpConnection connection = null;
        InputStream is = null;
        String result = null;
        // host stays null when serverUrl is empty; in that case the URL is not split and is
        // appended to serverUrl as it stands.
        String host = null;

        try {
            if (serverUrl != null && serverUrl.length() > 0) {

                int start = s.indexOf("/", 7);
                host = s.substring(7, start);
                s = s.substring(start);
                System.out.println("serverName:" + host + ",url:" + s);
            }
            // Connects to the gateway with only the path appended; the true third argument asks
            // the connection to throw on timeouts, so a stalled request ends in the catch block.
            connection = (HttpConnection) Connector.open(serverUrl + s,
                    Connector.READ_WRITE, true);

            // The real server name travels in this header, since the URL itself names only the
            // gateway.
            connection.setRequestProperty("X-Online-Host", host);
            connection.setRequestProperty("Accept",
                    "*/*");
            connection.setRequestProperty("User-Agent",
                    "Profile/MIDP-2.0 Configuration/CLDC-1.0");

            // Reading a header sends the request. If the reply is a WML page, that connection is
            // closed and an identical request is opened with the same headers, and the second
            // reply is the one read below. A reply without Content-Type gives null here, which
            // throws and ends in the catch block.
            String contentType = connection.getHeaderField("Content-Type");
            if (contentType.startsWith("text/vnd.wap.wml")) {
                ((Connection) connection).close();
                connection = (HttpConnection) Connector.open(serverUrl + s,
                        Connector.READ_WRITE, true);

                connection.setRequestProperty("X-Online-Host", host);
                connection.setRequestProperty("Accept",
                        "*/*");
                connection.setRequestProperty("User-Agent",
                        "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            }
            // Any status other than 200 counts as failure: errorMessage gets a fixed prefix
            // followed by the numeric code, for example 404, and null is returned while finally
            // still closes the connection.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                resultState = 2;
                errorMessage = new StringBuffer("Truy c\u1eadp v\u00e0o c\u00e1c l\u1ed7i m\u1ea1ng:")
                        .append(responseCode).toString();
                return (String) null;
            }
            is = ((InputConnection) connection).openInputStream();
            // getLength returns the Content-Length value, or -1 when the server sent none; only a
            // positive length is read, so a body without a declared length leaves result null.
            int length = (int) ((ContentConnection) connection).getLength();
            if (length > 0) {
                byte[] data = new byte[length];
                // read can return fewer bytes than requested, so the loop continues at the next
                // offset until the buffer is full or read returns -1. Example: a 20-byte body read
                // as 12 and then 8 bytes ends with offset 20.
                for (int offset = 0, count = 0; offset != length && count != -1; offset += count) {
                    count = is.read(data, offset, length - offset);
                }
                // The bytes are decoded with the platform's default character encoding.
                result = new String(data);
            }
        } catch (Exception e) {

            // Every exception, including timeouts and a malformed URL, is reported with the same
            // generic message.
            resultState = 2;
            errorMessage = "Kh\u00f4ng th\u1ec3 truy c\u1eadp c\u00e1c t\u00e0i nguy\u00ean m\u1ea1ng ho\u1eb7c m\u1ea1ng kh\u00f4ng c\u00f3 s\u1eb5n";

        } finally {
            // The stream is closed before the connection. An IOException here overwrites
            // errorMessage, but the body read so far is still returned.
            try {
                if (is != null)
                    is.close();
                if (connection != null)
                    ((Connection) connection).close();
            } catch (IOException io) {
                errorMessage = "IOException: ";
            }
        }
        // Null unless a body with a positive length was read in full or up to end of stream.
        return result;
    }

    /**
     * Pulls the pair [result flag, status] out of the body by plain text search. Example:
     * "hRet=0&status=1300" finds "hRet" at 0, so start is 0 + 4 + 1 = 5 and result[0] is "0";
     * "status" is at 7, so result[1] starts at 7 + 6 + 1 = 14 and is "1300".
     */
    private String[] parseResponse(String s) {
        String[] result = (String[]) null;
        try {
            result = new String[2];

            // If either key is absent, the fixed pair {"9999", "1"} comes back; checkResult then
            // leaves activated alone and yields "1", which has no row in messages.
            if (s.indexOf(responseKeys[0]) == -1
                    || s.indexOf(responseKeys[1]) == -1) {
                result[0] = "9999";
                result[1] = "1";
                return result;
            }
            int start, end;
            // The +1 skips the one separator character after the key, whatever it is, and only a
            // single character is kept, so a flag written as "10" is read as "1".
            start = s.indexOf(responseKeys[0])
                    + responseKeys[0].length() + 1;
            end = start + 1;
            result[0] = s.substring(start, end);
            // The status runs from after its separator to the end of the body, including any
            // trailing spaces or line breaks; run trims it.
            result[1] = s.substring(s.indexOf(responseKeys[1])
                    + responseKeys[1].length() + 1);
        } catch (Exception e) {
            // The array, possibly with null slots, is still returned after a failure, with
            // resultState 2 and errorMessage set for setStep(2).
            resultState = 2;
            errorMessage = "M\u1ed9t l\u1ed7i kh\u00f4ng r\u00f5";
            System.out.println("parseResponse err:" + e);
        }
        return result;
    }

    /**
     * Only a flag of "0" sets activated; any other flag leaves it as it was. The status string is
     * returned whatever the flag.
     */
    private String checkResult(String[] params) {
        if (params[0].equals("0")) {
            activated = true;
        }
        return params[1];
    }

    /**
     * resultState goes to 0 before the thread starts, so a key press at step 1 cannot see the
     * outcome of an earlier request as the result of this one.
     */
    private void startRequest() {
        resultState = 0;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Worker thread body: one fetch, parse and check, then resultState 1 to signal that the
     * request is over. Nothing is synchronized; the UI thread reads these fields on the next key
     * press at step 1.
     */
    public final void run() {
        // Clearing it first means any errorMessage seen at step 2 belongs to this request.
        errorMessage = null;
        String s = fetchUrl(orderUrl);
        if (s != null) {
            String[] params = parseResponse(s);
            // statusCode is assigned only when a body arrived; after a failed fetch it keeps its
            // earlier value, which is null after a reset.
            statusCode = checkResult(params).trim();
        }
        // Written on every path, after success and after failure alike, so handleKey at step 1 can
        // move on once the request ends.
        resultState = 1;
    }

    /**
     * Linear search over the code slots of messages, comparing trimmed values. The first match
     * sets statusMessage and wraps the message followed by "(", a label, the code and a full-width
     * closing parenthesis to 230 pixels. If no row matches, statusLines keeps its earlier value.
     * Example: status "1300" stops at the pair whose even slot is "1300".
     */
    private void buildStatusText() {
        int i = 0;
        for (; i < messages.length / 2; i++) {
            // i * 2 is the code slot of pair i and i * 2 + 1 its message, so the loop runs
            // messages.length / 2 times.
            if (statusCode.equals(messages[i * 2].trim())) {
                statusMessage = messages[i * 2 + 1].trim();
                statusLines = wrapText(
                        new StringBuffer().append(statusMessage).append(
                                "(M\u00e3 Status:").append(statusCode)
                                .append("\uff09").toString(), font, 230,
                        " ,.?!)");
                break;
            }
        }
    }

    /**
     * Wraps only errorMessage, with the same width and break characters as the status text.
     */
    private void buildErrorText() {
        statusLines = wrapText(errorMessage, font, 230, " ,.?!)");
    }

    /**
     * Does the work for page i first and only then sets step, so an exception during that work
     * leaves the screen on its current page.
     */
    public final void setStep(int i) {
        switch (i) {
            case 0:
                // 230 pixels is the wrap width used for every page, with space, comma, period,
                // question mark, exclamation mark and closing parenthesis as preferred break
                // points.
                introLines = wrapText(introText, font, 230, " ,.?!)");
                break;
            case 1:
                // Returns at once; the request continues on its own thread while step 1 shows the
                // waiting page.
                startRequest();
                break;
            case 2:
                // errorMessage is checked first because resultState ends at 1 after run even when
                // the fetch failed.
                if (errorMessage != null) {
                    buildErrorText();
                } else if (resultState == 1) {
                    buildStatusText();
                }
                // The accepted result is written at once, so isActivated reports true on later
                // launches even if the player then leaves the screen.
                if (activated) {
                    saveRecord();
                }
                break;
        }
        step = i;
    }

    /**
     * Key codes -6 and -7 match the actions labelled at the bottom-left and bottom-right of each
     * page. Exceptions are logged and swallowed, so a failed transition leaves step where it was.
     */
    public final void handleKey(int key) {
        try {
            switch (step) {
                case 0:
                    // -6 starts the request and shows the waiting page; -7 returns the canvas to
                    // state 1 and resets this screen to the intro.
                    if (key == -6) {
                        setStep(1);
                    } else if (key == -7) {
                        this.navigator.changeState((byte) 1);
                        reset();
                    }
                    break;
                case 1:
                    // -7 leaves the screen as on the intro page; reset does not clear resultState.
                    if (key == -7) {
                        this.navigator.changeState((byte) 1);
                        reset();
                    }
                    // Any key press at step 1 checks whether the worker has finished; the result
                    // page appears only once the request has ended and a key is pressed.
                    if (resultState == 1 || resultState == 2) {
                        setStep(2);
                    }
                    break;
                case 2:
                    // At step 2 only -6 acts: an accepted activation enters the stage of the
                    // hero's current slot, anything else returns the canvas to state 1.
                    if (key == -6) {
                        if (activated) {
                            // The door that opened this screen has already marked its slot as
                            // entered (Hero.opened, counters), so the entry is made here.
                            this.navigator.gotoStage(this.navigator.hero.slot);
                        } else {
                            this.navigator.changeState((byte) 1);
                        }
                        // reset returns to step 0 so the next visit starts at the intro; the
                        // accepted state survives in the record store, not in activated.
                        reset();
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println("inputActivat err:" + e + ",step:" + step);
        }
    }

    /**
     * Paints a bevelled frame over the whole area, then the text of the current page. Text is
     * placed from width and height only, centred or anchored to the bottom corners. Exceptions are
     * logged, so a missing line array ends this paint without stopping later ones.
     */
    public final void draw(Graphics g, int width, int height) {
        try {
            g.setFont(font);

            // These locals shadow the static step, which is why the switch below names
            // ActivationScreen.step.
            int step = 0;
            int step2 = 0;
            // With width2 = width - 3, the outer rectangle covers pixels 0 to width - 1, the inner
            // one 3 to width - 4 and the fill 4 to width - 5; the same holds vertically with
            // height.
            int width2 = width - 3;
            int height2 = height - 3;

            g.setColor(0x003078);
            g.drawRect(3, 3, width2 - 4, height2 - 4);
            g.drawRect(0, 0, width2 + 2, height2 + 2);

            // Light lines along the top and left at offsets 1 and 2, followed by darker lines
            // along the bottom and right, give the frame a raised look.
            g.setColor(0xf0f8ff);
            g.drawLine(1, 1, 1 + width2, 1);
            g.drawLine(1, 1, 1, 1 + height2);
            g.drawLine(2, 2, 2 + width2 - 2, 2);
            g.drawLine(2, 2, 2, 2 + height2 - 2);

            g.setColor(0x889098);
            g.drawLine(1, 1 + height2, 1 + width2, 1 + height2);
            g.drawLine(1 + width2, 1, 1 + width2, 1 + height2);
            g.drawLine(2, 2 + height2 - 2, 2 + width2 - 2, 2 + height2 - 2);
            g.drawLine(2 + width2 - 2, 2, 2 + width2 - 2, 2 + height2 - 2);

            g.setColor(0x39424a);

            g.fillRect(4, 4, width2 - 5, height2 - 5);

            // The static page field, not the local of the same name declared above.
            switch (ActivationScreen.step) {
                case 0:
                    // Resets the clip to the full area so no clip left over from earlier drawing
                    // cuts the text.
                    g.setClip(0, 0, width, height);
                    g.setColor(0xffffff);
                    g.drawString("C\u00e1c tr\u00f2 ch\u01a1i b\u1ea1n c\u1ea7n ph\u1ea3i k\u00edch ho\u1ea1t!",
                            width >> 1, 4, Graphics.TOP | Graphics.HCENTER);
                    // The bottom-left label belongs to key -6, which starts the request, and the
                    // bottom-right label to key -7, which leaves, matching handleKey at step 0.
                    g.drawString("K\u00edch ho\u1ea1t", 4, (height - 4),
                            Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("Quay tr\u1edf l\u1ea1i", width - 4, (height - 4),
                            Graphics.BOTTOM | Graphics.RIGHT);
                    // The block is centred vertically: >> binds more loosely than - and *, so the
                    // first line sits at (height - n * 18) >> 1. Example: height 320 and 5 lines
                    // give 115, then 133, 151, 169 and 187.
                    for (int i = 0; i < introLines.length; i++)
                        g.drawString(introLines[i], 4, (height - introLines.length * 18
                                >> 1)
                                + i * 18,
                                Graphics.TOP | Graphics.LEFT);
                    break;

                case 1:
                    g.setClip(0, 0, width, height);
                    g.setColor(0xffffff);
                    // Shown until a key press after the worker finishes moves the screen to step
                    // 2; this page does not poll resultState itself.
                    g.drawString("K\u00edch ho\u1ea1t, xin vui l\u00f2ng ch\u1edd trong gi\u00e2y l\u00e1t ...",
                            width >> 1, ((height >> 1) - 20),
                            Graphics.TOP | Graphics.HCENTER);
                    // The right-hand label matches key -7, which leaves the screen while the
                    // request is still running.
                    g.drawString("Hu\u0309y bo\u0309", width - 4, (height - 4),
                            Graphics.BOTTOM | Graphics.RIGHT);
                    break;

                case 2:
                    g.setClip(0, 0, width, height);
                    g.setColor(0xffffff);
                    // Result lines start 20 pixels above the middle and are 15 pixels apart, each
                    // centred horizontally.
                    for (int i = 0; i < statusLines.length; i++)
                        g.drawString(statusLines[i], width >> 1, ((height >> 1)
                                - 20 + i * 15),
                                Graphics.TOP | Graphics.HCENTER);
                    // Only a left label is drawn; it matches -6, the one key handleKey acts on at
                    // step 2.
                    g.drawString("Ti\u1ebfp t\u1ee5c", 4, (height - 4), Graphics.BOTTOM
                            | Graphics.LEFT);
                    break;
            }
        } catch (Exception e) {
            System.out.println("drawActivat err:" + e);
        }
    }

    /**
     * Writes activated as a single boolean byte into record store "Activat", creating the store if
     * needed. An empty store gets its first record, which in a new store has id 1; otherwise
     * record 1 is overwritten, so isActivated can always read id 1. Errors are only logged.
     */
    public final void saveRecord() {
        DataOutputStream dataoutputstream = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(activated);
            // DataOutputStream passes each write straight to the byte stream, so the array already
            // holds the byte before the streams are closed.
            byte[] data = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            dataoutputstream.close();

            RecordStore recordstore = RecordStore.openRecordStore("Activat",
                    true);
            // Adding only when the store is empty keeps a single record in the store instead of
            // one per save.
            if (recordstore.getNumRecords() == 0) {
                recordstore
                        .addRecord(data, 0, data.length);
            } else {
                recordstore
                        .setRecord(1, data, 0, data.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception ee) {
            System.out.println("writeRecord err----" + ee);
        }
    }

    // True once a paid answer has been saved in the "Activat" record (see saveRecord).
    public static boolean isActivated() {
        // The store is opened without creating it, so a store never written throws and the result
        // is false; a missing record 1 or an empty record also ends in false. The finally block
        // closes the store whenever it was opened.
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("Activat", false);
            // readBoolean reads the first byte of the record, and any nonzero value is true.
            return new DataInputStream(new ByteArrayInputStream(
                    recordstore.getRecord(1))).readBoolean();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (recordstore != null)
                    recordstore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // Splits text into lines no wider than the given width, preferring to break
    // after one of the given characters.
    private String[] wrapText(String s, Font f, int width, String ends) {
        // Lines collect in a Vector and are copied into an array at the end, so after an exception
        // the lines found so far are still returned.
        Vector vec = new Vector();
        int debug = 0;
        int step = 0;
        // len carries the previous line's length as the starting guess for the next one, so the
        // width search usually moves only a few characters; it starts at 1.
        int len = 1;

        try {
            String str = s;
            // Each pass cuts one line off the front of str until nothing is left.
            while (!str.equals("")) {
                int i = str.indexOf("\n");

                // A newline at index i > 0 ends the line early only if the text before it fits;
                // the test measures the first i - 1 characters. If that text is too wide, the
                // newline is ignored and the width search below picks the break. A newline at
                // index 0 leaves i at 0, which adds an empty line.
                if (i > 0) {
                    if (f.stringWidth(str.substring(0, i - 1)) >= width) {
                        i = -1;
                    }
                }

                if (i == -1) {

                    // The guess starts at the previous line's length; if that exceeds what is
                    // left, the whole rest becomes the last line.
                    i = len;

                    if (len > str.length()) {
                        i = str.length();
                    } else {
                        // Chooses the direction: shrink while the guess is too wide, grow while it
                        // fits.
                        if (f.stringWidth(str.substring(0, i)) > width) {
                            step = -1;
                        } else {
                            step = 1;
                        }

                        // Stops at the largest i whose prefix fits while one more character would
                        // not, or when i reaches the end of str. Example: with 10-pixel characters
                        // and width 230, it stops at i = 23, since 23 characters take 230 pixels
                        // and 24 take 240.
                        if (i < str.length()) {
                            do {
                                if ((f.stringWidth(str.substring(0, i)) <= width)
                                        && (f.stringWidth(str
                                                .substring(0, i + 1)) > width)) {
                                    break;
                                }
                                i += step;
                            } while (i != str.length());
                        }
                    }

                    // Backs up to just after the nearest break character, so the line ends on it.
                    // Example: i = 23 with a space at index 19 gives i = 20, and the space stays
                    // at the end of this line.
                    if (!ends.equals("")) {
                        int old = i;
                        // Only a cut inside str is moved; a final piece that reaches the end is
                        // taken whole.
                        if (i < str.length()) {
                            do {
                                if (ends.indexOf(str
                                        .substring(i - 1, i)) != -1) {
                                    break;
                                }
                                i--;
                            } while (i != 0);
                            // Reaching 0 means the line holds no break character, so the
                            // width-based cut in old is kept.
                            if (i == 0) {
                                i = old;
                            }
                        }
                    }
                }

                // Becomes the starting guess for the next line.
                len = i;
                // When the cut came from a newline, the newline is not part of this line; it stays
                // at the head of str.
                vec.addElement(str.substring(0, i));
                if (i == str.length()) {

                    str = "";
                } else {

                    str = str.substring(i);
                    // Only one leading newline is dropped, so "a\n\nb" yields "a", an empty line
                    // and "b".
                    if (str.substring(0, 1).equals("\n")) {
                        str = str.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            // The lines gathered before the failure are still returned below.
            System.out.println("getSubsection:" + e + "  debug=" + debug);
        }

        // The array has exactly one slot per line found, and it is empty if str was empty to begin
        // with.
        String[] temp = new String[vec.size()];
        vec.copyInto(temp);
        return temp;
    }

}
