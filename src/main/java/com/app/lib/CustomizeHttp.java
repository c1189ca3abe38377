/*
 * Builds request URLs from a domain, a port and a path key, then sends them through FinalHttp,
 * loads images through the application's FinalBitmap, uploads files, or downloads raw bytes on
 * background AsyncTasks. Each send path first calls getNetInject, which finds the NetInject
 * annotation for the key on the object given to setC and copies its request settings into the
 * MyAjaxParams. Cached downloads share a lazily created four-thread pool and a SparseArray of
 * pending tasks, so a repeated URL reuses the running task instead of starting a new one.
 * Downloaded bytes may start with an 8-byte header, and loadMyCacheFileEx strips it and inflates
 * the payload.
 */
package com.app.lib;

import android.util.SparseArray;
import android.widget.ImageView;

import com.app.lib.annotation.NetInject;
import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.core.Constant;
import com.app.lib.core.MyAjaxParams;
import com.app.lib.core.ZlibTools;
import com.app.lib.utils.CrashHandler;
import com.app.lib.utils.LogUtils;
import com.app.lib.utils.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.core.AsyncTask;

public class CustomizeHttp {

    /**
     * Read and written only through isHttps/setHttps; getUrl takes its own isHttps argument and
     * does not read this field.
     */
    private boolean isHttps;
    private String scheme = "http://";
    private String schemes = "https://";
    private FinalHttp http;
    private ExecutorService bitmapLoadAndDisplayExecutor;
    private String domain = "";
    private String port = "";
    /**
     * Pending cached downloads from sendHttpStream, under ascending integer keys; a finished task
     * is removed the next time sendHttpStream scans the array.
     */
    private SparseArray<TaskDownLoad> sp;
    /**
     * Object whose public fields hold the path keys and carry the NetInject annotations; it must
     * be set through setC before any method that calls getNetInject.
     */
    private Object netTarget;// 网络请求接口
    /**
     * Compared with the first four bytes of downloaded or cached data to decide whether the rest
     * is zlib-compressed.
     */
    public static int COMPRESS_CHECK_CODE = 0x1ffffff;// 压缩数据标记

    public boolean isHttps() {
        return isHttps;
    }

    public void setHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    public FinalHttp getHttp() {
        return http;
    }

    public void setHttp(FinalHttp http) {
        this.http = http;
    }

    public void addHeader(String header, String value) {
        http.addHeader(header, value);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Object getC() {
        return netTarget;
    }

    public void setC(Object c) {
        this.netTarget = c;

    }

    /**
     * Creates the FinalHttp client and the pending-task array up front; the download thread pool
     * is created later, on first need.
     */
    public CustomizeHttp() {
        super();
        http = new FinalHttp();
        sp = new SparseArray<TaskDownLoad>();
    }

    /**
     * Finds the annotation by value, not by field name: the public field whose current value
     * equals URLfinger supplies the NetInject.
     */
    private NetInject getNetInject(String URLfinger, MyAjaxParams params) {
        NetInject netInject = null;

        // getFields returns only public fields, including inherited ones, so a private field that
        // holds the same key is never found.
        for (Field field : netTarget.getClass().getFields()) {
            try {
                // The first match wins; any exception while reading a field also ends the loop,
                // leaving netInject as it was at that point.
                if (field.get(netTarget).equals(URLfinger)) {
                    netInject = field.getAnnotation(NetInject.class);
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }
        // Copies the annotation's encryption flag, parameter setting and request method into
        // params, so later code reads them from params and not from the annotation.
        if (params != null) {
            params.setReqEncrypt(netInject.repEncrypt());
            params.setReqParam(netInject.reqParam());
            params.setReqType(netInject.req());
        }
        return netInject;
    }

    /********************************************************* 获取url *********************************************************************/
    public StringBuilder getUrl(boolean isHttps, String URLfinger,
                                MyAjaxParams params) {
        StringBuilder s = new StringBuilder();
        s.append(isHttps ? schemes : scheme);
        s.append(domain);
        s.append(":");
        s.append(port);
        s.append("/");
        s.append(URLfinger);
        if (params != null) {
            s.append(params.getRast());
        }
        return s;
    }

    /*********************************************************
     * 上传文件
     *********************************************************************/
    public void uploadFile(String url, Map<String, File> files,
                           Map<String, String> params,
                           UploadFromHttpListening callBack) {
        // UploadFileTask does the post in the background and hands the response text to callBack.
        UploadFileTask task = new UploadFileTask(callBack, files, params);
        task.execute(url);
    }

    /*********************************************************
     * 下载文件 文件缓存的图片
     *********************************************************************/
    public void sendHttpStream(String URLfinger, MyAjaxParams params,
                               HashMap<String, String> head,
                               DownloadFromHttpListening callBack) {
        // Uses the disk-cache path, so repeated requests for one URL are merged and the result is
        // cached.
        sendHttpStream(URLfinger, params, true, head, callBack);
    }

    /*********************************************************
     * 下载文件 文件缓存的图片
     *********************************************************************/
    public void sendHttpStream(String URLfinger, MyAjaxParams params,
                               boolean isDisk, HashMap<String, String> head,
                               DownloadFromHttpListening callBack) {
        // Called for its side effect only: it fills params with the annotation's settings before
        // getUrl reads params.
        getNetInject(URLfinger, params);
        StringBuilder s = getUrl(false, URLfinger, params);

        // Unlike sendHttp, this path puts the full parameter string into the URL, and that
        // complete URL is also the cache key.
        if (params != null)
            s.append(params.getParamString());
        // The pool is created only on the first disk-cached request; a non-disk call leaves it
        // null and runs on AsyncTask's default executor.
        if (bitmapLoadAndDisplayExecutor == null
                && isDisk) {
            bitmapLoadAndDisplayExecutor = Executors
                    .newFixedThreadPool(4, new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r);
                            // Workers run one step below normal priority, so downloads yield to
                            // the UI thread.
                            t.setPriority(Thread.NORM_PRIORITY - 1);
                            return t;
                        }
                    });
        }

        LogUtils.e("---------url-----", s);
        int index = 0;
        int size = sp.size();
        boolean isFind = false;
        // Scans the pending tasks once: finished tasks are removed, and a running task whose key
        // equals this URL gets the new callback, so only the latest caller hears the result.
        if (size != 0 && isDisk) {
            for (; index < size; index++) {
                TaskDownLoad td = sp.get(sp.keyAt(index));
                if (td != null) {
                    if (td.isOk) {
                        // removeAt shifts later entries down, so size and index are both lowered
                        // to keep the next entry from being skipped.
                        sp.removeAt(index);
                        size -= 1;
                        index--;
                    } else {
                        // Keys are compared as full URL strings, so the same path with different
                        // parameters counts as a different download.
                        if (td.getmKey().equals(s.toString())) {
                            td.setmLintener(callBack);
                            isFind = true;
                            LogUtils.e("---------url-----", "===return");
                        }
                    }
                }
            }
        }
        LogUtils.e("---------url-----", "size==", sp.size(),
                "-----isFind:", isFind);
        // A matching task found above already carries this callback, so no new download is
        // started.
        if (isFind) {
        } else {
            TaskDownLoad task = new TaskDownLoad(callBack, s.toString());
            // The name from params is passed to the callback instead of the URL key; params is
            // read here without a null check.
            task.fName = params.getFileName();
            if (!isDisk) {// 不需要缓存
                // Non-cached downloads are not stored in sp, so they are never merged with other
                // requests.
                task.execute(s, head, isDisk);
            } else {
                task.executeOnExecutor(bitmapLoadAndDisplayExecutor, s, head,
                        isDisk);
                // 取最大的key加1作为新key
                sp.put(sp.size() == 0 ? 0 : sp.keyAt(sp.size() - 1) + 1, task);
            }

        }
    }

    /********************************************************* 图片加载 只加载图片，有缓存 *********************************************************************/
    public void sendHttpImage(ImageView imageView, int imageWidth,
                              int imageHeight, String URLfinger, MyAjaxParams params) {
        // Each image overload builds the same URL as sendHttpStream and leaves fetching, caching
        // and display to the application's FinalBitmap.
        getNetInject(URLfinger, params);
        StringBuilder s = getUrl(false, URLfinger, params);

        if (params != null)
            s.append(params.getParamString());
        CustomizeApplication.getInstance().getfBitmap()
                .display(imageView, s.toString(), imageWidth, imageHeight);
    }

    /********************************************************* 图片加载 只加载图片，有缓存 *********************************************************************/
    public void sendHttpImage(ImageView imageView, String URLfinger,
                              MyAjaxParams params) {
        getNetInject(URLfinger, params);
        StringBuilder s = getUrl(false, URLfinger, params);

        if (params != null)
            s.append(params.getParamString());
        CustomizeApplication.getInstance().getfBitmap()
                .display(imageView, s.toString());
    }

    /********************************************************* 图片加载 只加载图片，有缓存 *********************************************************************/
    public void sendHttpImage(ImageView imageView, String URLfinger,
                              MyAjaxParams params, int w, int h) {
        getNetInject(URLfinger, params);
        StringBuilder s = getUrl(false, URLfinger, params);

        if (params != null)
            s.append(params.getParamString());
        CustomizeApplication.getInstance().getfBitmap()
                .display(imageView, s.toString(), w, h);
    }

    /********************************************************* 图片加载 只加载图片，有缓存 *********************************************************************/
    public void sendHttpImage(String URLfinger, MyAjaxParams params,
                              DownloadFromHttpListening callBack) {
        getNetInject(URLfinger, params);
        StringBuilder s = getUrl(false, URLfinger, params);

        if (params != null)
            s.append(params.getParamString());
        // Shares the pool with sendHttpStream; whichever method runs first creates it.
        if (bitmapLoadAndDisplayExecutor == null) {
            bitmapLoadAndDisplayExecutor = Executors
                    .newFixedThreadPool(4, new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r);
                            t.setPriority(Thread.NORM_PRIORITY - 1);
                            return t;
                        }
                    });
        }

        // The callback only learns success or failure; no bytes are passed, and the image is left
        // in FinalBitmap's disk cache.
        TaskDownLoadImage task = new TaskDownLoadImage(callBack);
        task.executeOnExecutor(bitmapLoadAndDisplayExecutor, s);
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(String URLfinger, MyAjaxParams params,
                         AjaxCallbackImpl<? extends Object> callBack, String url, boolean isHttps) {
        // Without a network the request is not sent and the callback, if present, gets onFailure
        // at once with the error-display code.
        if (CustomizeApplication.getInstance().isNetWork()) {
            NetInject netInject = getNetInject(URLfinger, params);
            String s = getUrl(isHttps, URLfinger, params).toString();

            // POST and GET hand params to FinalHttp; DELETE and PUT put the parameter string on
            // the URL and send no params object. A method value matching none of the four sends
            // nothing.
            if (netInject.req() == Constant.NetArg.post) {
                http.post(s, params, callBack);
            } else if (netInject.req() == Constant.NetArg.get) {
                http.get(s, params, callBack);
            } else if (netInject.req() == Constant.NetArg.delete) {
                http.delete(s + params.getParamString(), null, callBack);
            } else if (netInject.req() == Constant.NetArg.put) {
                http.put(s + params.getParamString(), null, callBack);
            }

            // Logged after the request is queued, since the FinalHttp calls above return before
            // the response arrives.
            LogUtils.e("----------------url-----------", s);
        } else {
            if (callBack != null)
                callBack.onFailure(null, Constant.BROACAST_ERROR_SHOW, "网络不给力");
        }
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(Constant.NetArg netArg, String URLfinger,
                         AjaxCallbackImpl<? extends Object> callBack) {
        if (CustomizeApplication.getInstance().isNetWork()) {
            // Skips getNetInject and sends no parameters: the caller picks the method and the URL
            // is only the base plus the key.
            String s = getUrl(false, URLfinger, null).toString();

            if (netArg == Constant.NetArg.post) {
                http.post(s, callBack);
            } else if (netArg == Constant.NetArg.get) {
                http.get(s, callBack);
            } else if (netArg == Constant.NetArg.delete) {
                http.delete(s, null, callBack);
            } else if (netArg == Constant.NetArg.put) {
                http.put(s, null, callBack);
            }
        } else {
            if (callBack != null)
                callBack.onFailure(null, Constant.BROACAST_ERROR_SHOW, "网络不给力");
        }
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(String URLfinger, MyAjaxParams params,
                         AjaxCallbackImpl<? extends Object> callBack, String url) {
        sendHttp(URLfinger, params, callBack, url, false);
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(String URLfinger, MyAjaxParams params,
                         AjaxCallbackImpl<? extends Object> callBack) {

        sendHttp(URLfinger, params, callBack, null, false);
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(String URLfinger, MyAjaxParams params,
                         AjaxCallbackImpl<? extends Object> callBack, boolean ishttps) {
        sendHttp(URLfinger, params, callBack, null, ishttps);
    }

    /********************************************************* 网络访问，统一处理网络问题 *********************************************************************/
    public void sendHttp(String URLfinger,
                         AjaxCallbackImpl<? extends Object> callBack) {
        sendHttp(URLfinger, null, callBack, null, false);
    }

    // 下载数据并检查文件大小
    private byte[] getFromHttp(String urlString,
                               HashMap<String, String> head, DownloadListeningEx lintener)
            throws MalformedURLException {
        byte[] buf = null;
        // Stays 0 while the length is unknown; a -1 from getContentLength is turned into 0, which
        // keeps the loop going.
        int fileSize = 0;// 文件大小，根据头determining file size
        int tryTimes = 0;// 尝试下载次数
        int downSize = 0;// 下载大小
        int code = 0;
        String msg = "";
        URL url = new URL(urlString);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Repeats until the declared length has arrived; the try counter allows at most 11
        // attempts, because the check fails only once tryTimes has reached 11.
        while (fileSize == 0 || downSize < fileSize) {// 没下完，或者头未解析，再无限锁循环检查下载是否完整
            if (tryTimes++ > 10) {// 重试10次还没有下载则退出
                break;
            }
            HttpURLConnection httpURLConnection = null;
            InputStream in = null;
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // 设置头
                if (head != null) {
                    // Caller headers are applied on every attempt, because each attempt opens a
                    // new connection.
                    for (String s : head.keySet()) {
                        httpURLConnection.setRequestProperty(s, head.get(s));
                    }
                }
                msg = "";
                // Only with a progress listener does a request get 5-second timeouts and a Range
                // header, so after a break it resumes at downSize; for example, after 4096 bytes
                // it asks for "bytes=4096-".
                if (lintener != null) {
                    // 设置连接超时为5秒
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    // 设置读取超时为5秒
                    httpURLConnection.setReadTimeout(5 * 1000);
                    // 设置断点续传配置
                    httpURLConnection.setRequestProperty("Range", "bytes="
                            + String.valueOf(downSize) + "-");
                    LogUtils.e("---", "Range", "bytes="
                            + String.valueOf(downSize) + "-");
                }
                // 请求返回码
                code = httpURLConnection.getResponseCode();
                // 获取头，文件大小
                if (fileSize == 0) {
                    // Read once, from the first response that reports a length; later attempts
                    // keep that total for the completeness check.
                    fileSize = httpURLConnection.getContentLength();// 文件总大小
                    if (fileSize == -1)
                        fileSize = 0;
                    if (lintener != null) {
                        lintener.downHttploadStar(fileSize);
                    }
                }
                // 解析头失败===如果失败，wait1秒，几次尝试
                if (fileSize <= 0 && lintener != null) {
                    LogUtils.e("---",
                            "getFromHttp========fileSize=============" + fileSize,
                            "code:", code);
                    Thread.sleep(1000);
                    continue;
                }
                LogUtils.e("---", "getFromHttp========fileSize=============" + fileSize,
                        "---downSize:", downSize);
                // 头解析成功，顺利下载中
                in = httpURLConnection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        in, 8 * 1024);
                LogUtils.e("---", "getFromHttp=====================" + urlString,
                        "tryTimes:", tryTimes, "code:", code);
                // The listener path appends to what is already buffered, which matches the ranged
                // request, and reports progress after each 8 KB chunk.
                if (lintener != null) {
                    byte[] temp = new byte[8 * 1024];
                    int size;
                    while ((size = bufferedInputStream.read(temp)) > 0) {
                        baos.write(temp, 0, size);
                        lintener.downHttploading(fileSize, baos.size());
                    }
                } else {
                    // Without a listener no Range is sent, so the buffer is cleared and every
                    // attempt reads the whole body again.
                    baos.reset();
                    int byteCount;
                    while ((byteCount = bufferedInputStream.read()) != -1) {
                        baos.write(byteCount);
                    }
                }

            } catch (Exception e) {
                LogUtils.e("---",
                        "getFromHttp=====================exception。" + e.getMessage(),
                        "---downSize:", downSize, "fileSize:",
                        fileSize, "code:", code);
                // Only the last failure's message is kept; a 404 status gives the not-found text
                // and any other failure the timeout text.
                if (code == 404) {
                    msg = "未找到文件";
                } else {
                    msg = "下载超时";
                }
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                    }
                }
            }
            // Progress is measured from the buffer, so bytes read before an exception still count
            // toward the next Range start.
            downSize = baos.size();
            LogUtils.e("---", "downSize=====================" + downSize
                    + "fileSize:", fileSize);
        }
        LogUtils.e("---", "getFromHttp=====================下载完成。");
        if (lintener != null) {

            // An incomplete download is still written to a .dat file under the "efit/model"
            // storage folder before the listener is told it failed.
            if (CustomizeApplication.getInstance() != null && fileSize != downSize) {
                // Caching to LOCAL
                String dir = Tools.sapi_GetStoragePath(
                        CustomizeApplication.getInstance(), "efit/model");
                // The file name uses the text after the last "="; for example, a URL ending
                // "?id=42" yields "42".
                String[] strs = urlString.split("=");
                String scan_id = "";
                if (strs.length > 0) {
                    scan_id = strs[strs.length - 1];
                }
                File file = new File(dir, "model_"
                        + LogUtils.fileTimeFormatter.format(new Date()) + "_" + scan_id
                        + ".dat");
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream fos = null;
                try {
                    LogUtils.e("---", "=====================写入文件开始。",
                            file.getName());
                    fos = new FileOutputStream(file);
                    fos.write(baos.toByteArray());
                    LogUtils.e("---", "=====================写入文件成功。");
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ex) {

                        }
                    }
                }
            }

            // A message from an exception takes priority; otherwise an unknown length or a size
            // mismatch supplies the failure text.
            if (msg.equals("")) {
                if (fileSize == 0) {
                    msg = "未找到文件";
                } else if (fileSize != downSize) {
                    msg = "文件大小不一致";
                }
            }
            lintener.downHttpLoadEnd(fileSize == downSize, msg);
        }
        // Bytes are returned only when a known length was fully received, so an unknown length or
        // a short download gives null.
        if (fileSize != 0 && fileSize == downSize) {
            buf = baos.toByteArray();
        }
        return buf;
    }

    /**
     * Extends the basic callback with start, per-chunk progress and end events; only a listener of
     * this type turns on resumable downloading in getFromHttp.
     */
    public interface DownloadListeningEx extends DownloadFromHttpListening {
        public void downHttpLoadEnd(boolean isOK, String msg);

        public void downHttploadStar(int ContentLength);

        public void downHttploading(int sumLength, int currLength);
    }

    /**
     * Adds nothing to DownloadFromHttpListening.
     */
    public interface DownloadListening extends DownloadFromHttpListening {

    }

    public interface DownloadFromHttpListening {
        /**
         * result carries the downloaded bytes and fName the caller's file name, or the URL key
         * when no name was set.
         */
        public void downloadEnd(boolean isOk, byte[] result, String fName);
    }

    public interface UploadFromHttpListening {
        public void downloadEnd(String result);
    }

    /**
     * params[0] is the upload URL; the maps from the constructor become the form fields and file
     * parts.
     */
    class UploadFileTask extends AsyncTask<Object, Void, Void> {
        private UploadFromHttpListening mLintener;
        private Map<String, File> files;
        private Map<String, String> params;

        public UploadFileTask(UploadFromHttpListening lintener,
                              Map<String, File> files, Map<String, String> params) {
            super();
            this.mLintener = lintener;
            this.files = files;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Object... params) {
            String result = null;
            try {
                // On IOException result stays null, and the listener still receives it.
                result = CrashHandler.post(params[0].toString(), this.params,
                        this.files);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Called inside doInBackground, so the listener runs on the worker thread rather than
            // through onPostExecute.
            mLintener.downloadEnd(result);

            return null;
        }
    }

    class TaskDownLoadImage extends AsyncTask<Object, Void, Void> {
        private DownloadFromHttpListening mLintener;

        public TaskDownLoadImage(DownloadFromHttpListening lintener) {
            super();
            this.mLintener = lintener;
        }

        /**
         * Checks FinalBitmap's disk cache first and downloads only on a miss; a new download is
         * stored in that cache under the same URL key.
         */
        @Override
        protected Void doInBackground(Object... params) {
            FinalBitmap fb = CustomizeApplication.getInstance().getfBitmap();
            byte[] data = fb.getDateFromDiskCache(params[0].toString());
            if (data != null && data.length > 0) {
                LogUtils.e("---",
                        "lenggth=====image================" + data.length);
                if (mLintener != null) {
                    mLintener.downloadEnd(true, null, "");
                }
            } else {
                data = null;
                try {
                    // No listener is passed, so the download is not ranged and the bytes are
                    // returned only when the server declared their length.
                    data = getFromHttp(params[0].toString(), null, null);
                } catch (Exception e) {

                }
                if (data != null && data.length > 0) {
                    LogUtils.e("---", "lenggth===image=====new============="
                            + data.length);
                    fb.getmImageCache().addToDiskCache(params[0].toString(),
                            data);
                    if (mLintener != null) {
                        mLintener.downloadEnd(true, null, "");
                    }
                } else {
                    if (mLintener != null) {
                        mLintener.downloadEnd(false, null, "");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    class TaskDownLoad extends AsyncTask<Object, Void, byte[]> {
        private String mKey;
        private DownloadFromHttpListening mLintener;
        private String fName;
        private boolean isOk;

        public DownloadFromHttpListening getmLintener() {
            return mLintener;
        }

        public void setmLintener(DownloadFromHttpListening mLintener) {
            this.mLintener = mLintener;
        }

        public String getmKey() {
            return mKey;
        }

        public void setmKey(String mKey) {
            this.mKey = mKey;
        }

        public TaskDownLoad(DownloadFromHttpListening lintener, String key) {
            super();
            this.mLintener = lintener;
            this.mKey = key;
        }

        /**
         * params[0] is the URL, params[1] the optional header map, and params[2] the cache flag,
         * read through toString and defaulting to true.
         */
        @Override
        protected byte[] doInBackground(Object... params) {
            FinalBitmap fb = CustomizeApplication.getInstance().getfBitmap();
            boolean isdisk = true;
            if (params.length > 2) {
                isdisk = Boolean.parseBoolean(params[2].toString());
            }
            byte[] data = null;
            if (isdisk) {
                // Cache reads happen only in disk mode; otherwise the code always downloads.
                data = fb.getDateFromDiskCache(params[0].toString());
            }
            if (data != null && data.length > 0) {
                LogUtils.e("---",
                        "lenggth=====================" + data.length);
                // Cached data is stored exactly as downloaded, so the header check and inflation
                // run again on every cache hit.
                data = loadMyCacheFileEx(data);
            } else {
                boolean lintenerEx = false;
                // A plain listener gets no progress events, and its download runs without Range or
                // timeouts.
                if (mLintener != null
                        && mLintener instanceof DownloadListeningEx) {
                    lintenerEx = true;
                }
                data = null;
                try {
                    if (params.length > 1) {// 有head
                        data = getFromHttp(params[0].toString(),
                                (HashMap<String, String>) params[1],
                                lintenerEx ? (DownloadListeningEx) mLintener
                                        : null);
                    } else {
                        data = getFromHttp(
                                params[0].toString(),
                                null,
                                lintenerEx ? (DownloadListeningEx) mLintener
                                        : null);
                    }
                } catch (Exception e) {

                }
                // The raw bytes are cached before decoding; in non-disk mode they are returned as
                // downloaded, with no header check.
                if (data != null && data.length > 0 && isdisk) {
                    fb.getmImageCache().addToDiskCache(params[0].toString(),
                            data);
                    data = loadMyCacheFileEx(data);
                }
                if (data != null) {
                    LogUtils.e("---", "lenggth========new============="
                            + data.length);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(byte[] result) {

            if (mLintener != null) {
                if (result != null && result.length > 0) {
                    // A non-empty result counts as success; null or empty counts as failure.
                    mLintener.downloadEnd(true, result, fName == null ? mKey
                            : fName);
                } else {
                    mLintener.downloadEnd(false, result, fName == null ? mKey
                            : fName);
                }
            }
            // Set after the callback so the next sendHttpStream scan can remove this task from sp.
            isOk = true;
        }

        @Override
        protected void onCancelled(byte[] result) {
            super.onCancelled(result);
            if (mLintener != null) {
                // A cancelled task reports through the same callback as a finished one, so callers
                // always get exactly one downloadEnd from either path.
                if (result != null && result.length > 0) {
                    mLintener.downloadEnd(true, result, fName == null ? mKey
                            : fName);
                } else {
                    mLintener.downloadEnd(false, result, fName == null ? mKey
                            : fName);
                }
            }
            isOk = true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Reads a 4-byte flag and a 4-byte size, both little-endian, and treats the remaining
         * bytes as the payload.
         */
        public byte[] loadMyCacheFileEx(byte[] data) {
            byte[] dataN = null;
            try {
                InputStream fin = new ByteArrayInputStream(data);
                byte[] flagBuf = new byte[4];
                fin.read(flagBuf, 0, 4);
                int nCheckFlag = getInt(flagBuf, 0);
                byte[] sizeBuf = new byte[4];
                fin.read(sizeBuf, 0, 4);
                int size = getInt(sizeBuf, 0);
                // Input shorter than 8 bytes makes this length negative; the exception is caught
                // and the method returns null.
                byte[] payload = new byte[data.length - 8];
                fin.read(payload);
                fin.close();

                // A flag that does not match means the data has no header, and the input array is
                // returned unchanged.
                if (nCheckFlag == COMPRESS_CHECK_CODE) {
                    // deflate 数据的最大压缩比约为 1032:1
                    if (size < 0 || size > (long) payload.length * 1032) {
                        return null;
                    }
                    dataN = new byte[size];
                    ZlibTools.uncompress(payload, dataN, size);
                } else {
                    dataN = data;
                }
            } catch (Exception e) {
                dataN = null;
            }
            return dataN;
        }

        /**
         * 读取int（小端序）
         */
        public int getInt(byte[] b, int offset) {
            return b[offset] & 0xff | b[offset + 1] << 8 & 0xff00
                    | b[offset + 2] << 16 & 0xff0000 | b[offset + 3] << 24
                    & 0xff000000;
        }
    }
}
