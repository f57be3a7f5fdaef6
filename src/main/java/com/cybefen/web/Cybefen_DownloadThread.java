/*
 * Downloads one file over HTTP on a background thread into a fixed folder on external storage and
 * reports progress, completion, cancellation or failure to a Handler as Bundle messages. Once
 * started, run hands the stored package name and URL to downloadFromUrl, which opens the
 * connection, decides between a fresh download and a resume with a Range request, and copies the
 * body in chunks. At each step it calls sendMessage, which reads the fields fileLength,
 * downloadedLength and apkSize that the loop keeps current. Another thread can call setFlag(false)
 * to stop the loop before its next read; from then on sendMessage sends nothing.
 */
package com.cybefen.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.webkit.URLUtil;

import com.cybefen.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * @Description: starandroid下载线程
 */
public class Cybefen_DownloadThread extends Thread  {

    // 下载目标路径
    public static final String DOWNLOAD_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/CybeFen/";
    // 下载后的文件类型
    public static final String FILE_TYPE = ".apk";
    // 下载完成百分比
    public static final String COMPLETED_PERCENT = "completed_percent";
    // 下载完成状态
    public static final String DOWNLOAD_STATE = "download_state";

    /**
     * Bundle key for apkSize, the human-readable size string that goes with every message.
     */
    public static final String PKG_SIZE = "package_size";

    /**
     * Both timeouts are in milliseconds, so connecting and each read may block for at most 10
     * seconds.
     */
    private final int CONNECT_TIMEOUT = 10000;

    private final int READ_TIMEOUT = 10000;

    /**
     * Each chunk read leads to a progress call, but sendMessage sends a message only when the
     * whole percent changes.
     */
    private final int BUFFER_SIZE = 1024;

    // 下载中返回的值
    public static final int DOWNLOADE_PROGRESSING = 1;
    // 下载完成返回的值
    public static final int DOWNLOADE_COMPLETE = 2;
    // 下载取消返回的值
    public static final int DOWNLOADE_CANCELED = 3;
    // 下载异常返回的值
    public static final int DOWNLOADE_EXCEPTION = 4;

    private String productName = "";

    private String pkgName = "";

    private String downloadurl = "";

    /**
     * Filled from CommonUtil.calSize(fileLength) once the content length is known; until then
     * every message carries an empty string.
     */
    private String apkSize = "";
    // 文件大小
    private int fileLength = 0;
    // 已经下载的大小
    private int downloadedLength = 0;
    // 完成百分比
    private int complete_Percent = 0;
    // 上一个百分比值
    private int lastComplete_Percent = -1;
    // 下载标志(当值为false时,下载将中止)
    private volatile boolean flag = true;

    // 页面Context
    private Context mContext;

    /**
     * Receives every status message as what 0, with the Bundle built in sendMessage as obj.
     */
    private Handler download_Handler;

    private final String TAG = "Cybefen_DownloadThread";

    /**
     * Only stores its arguments; nothing is downloaded until the caller calls start().
     */
    public Cybefen_DownloadThread(Handler download_Handler, Context mContext, String productName, String pkgName,
            String downloadurl) {
        this.download_Handler = download_Handler;
        this.mContext = mContext;
        this.productName = productName;
        this.pkgName = pkgName;
        this.downloadurl = downloadurl;
    }

    @Override
    public void run() {
        downloadFromUrl(pkgName, downloadurl);
    }

    // 下载文件
    private void downloadFromUrl(String pkgName, String downloadurl) {
      // A URL that is not http or https is skipped completely, with no message to the handler.
      if(URLUtil.isNetworkUrl(downloadurl)){
        try {
                // The folder must exist before createNewFile below; the result of mkdirs is not
                // checked.
                CreateLocalDiskPath(DOWNLOAD_FOLDER_PATH);
                URL url = new URL(downloadurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                // Total size of the full file, used as the denominator for every percent; -1
                // (unknown) or 0 leads to the exception message at the else branch below.
                fileLength = conn.getContentLength();
                if (fileLength > 0) {
                    apkSize = CommonUtil.calSize(fileLength);
                    // Target is the folder plus pkgName plus ".apk", so a second download of the
                    // same package finds and resumes the same file.
                    File download_File = new File(DOWNLOAD_FOLDER_PATH + pkgName + FILE_TYPE);
                    // The canonical path resolves "..", so a pkgName such as "../x" that would
                    // write outside the download folder is rejected.
                    if (!isInsideFolder(download_File, DOWNLOAD_FOLDER_PATH)) {
                        conn.disconnect();
                        sendMessage(DOWNLOADE_EXCEPTION);
                        return;
                    }
                    if (!download_File.exists()) {
                        download_File.createNewFile();
                    } else {
                        conn.disconnect();
                        // 断点续传
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(CONNECT_TIMEOUT);
                        conn.setReadTimeout(READ_TIMEOUT);

                        // Asks for the bytes after those already on disk; a 5000-byte partial file
                        // gives "bytes=5000-".
                        conn.setRequestProperty("Range", "bytes=" + download_File.length() + "-");
                    }
                    int responeCode = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responeCode || HttpURLConnection.HTTP_PARTIAL == responeCode) {
                        // For a 206 response this is the remaining length only, so free space is
                        // compared with the bytes still to come, not with the whole file.
                        if (getSDcardSpace() >= conn.getContentLength()) {
                            InputStream is = conn.getInputStream();
                            if (is == null) {
                                sendMessage(DOWNLOADE_EXCEPTION);
                            }
                            // 206: append to the part already written; 200: the server sent the
                            // whole file, so it replaces that part
                            FileOutputStream outputStream = new FileOutputStream(download_File,
                                    HttpURLConnection.HTTP_PARTIAL == responeCode);
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int iSize;
                            // Read after the stream is opened, so a 200 response has already
                            // truncated the file to 0 and counting starts at 0; for 206 it starts
                            // at the bytes already written.
                            downloadedLength = (int) download_File.length();
                            Log.e(TAG, "downloaded length: " + downloadedLength);
                            while (true) {
                                // Checked before every read, so cancellation takes effect within
                                // one chunk; deleting the partial file means the next attempt
                                // starts from zero.
                                if (!flag) {
                                    sendMessage(DOWNLOADE_CANCELED);
                                    download_File.delete();
                                    break;
                                }
                                iSize = is.read(buffer, 0, BUFFER_SIZE); // 读入的字节数
                                if (iSize > 0) {
                                    outputStream.write(buffer, 0, iSize); // 写出去
                                    downloadedLength += iSize;
                                    sendMessage(DOWNLOADE_PROGRESSING);
                                } else {
                                    // read returns -1 at end of stream, and with a positive length
                                    // it never returns 0, so this branch is reached only at the
                                    // end of the body.
                                    sendMessage(DOWNLOADE_COMPLETE);
                                    break;
                                }
                            }
                            outputStream.close();
                            is.close();
                        } else {
                            sendMessage(DOWNLOADE_EXCEPTION);
                        }
                    } else {
                        Log.e(TAG, "Response Error Code: " + responeCode);
                        sendMessage(DOWNLOADE_EXCEPTION);
                    }
                } else {
                    sendMessage(DOWNLOADE_EXCEPTION);
                }
            } catch (MalformedURLException e) {
                sendMessage(DOWNLOADE_EXCEPTION);
            } catch (SocketTimeoutException e) {
                sendMessage(DOWNLOADE_EXCEPTION);
            } catch (IOException e) {
                sendMessage(DOWNLOADE_EXCEPTION);
            }
        
      }

    }

    /**
     * 更新处理
     */
    public void sendMessage(int downloadState) {
        // Nothing is sent once flag is false, so after setFlag(false) the handler receives no
        // further messages.
        if (flag) {
            // 下载
            if (downloadState == DOWNLOADE_PROGRESSING) {
                // Multiplies as a long because 30,000,000 bytes times 100 would overflow an int;
                // for example 512 of 1024 bytes gives 50. The other states reuse the last computed
                // percent.
                complete_Percent = (int) (downloadedLength * 100L / fileLength);
                // Suppresses repeat messages, so a download sends at most about 101 progress
                // messages however many chunks it has.
                if (lastComplete_Percent == complete_Percent) {
                    return;
                } else {
                    lastComplete_Percent = complete_Percent;
                }
            }
            Bundle result = new Bundle();

            result.putString(PKG_SIZE, apkSize);
            // 下载百分比
            result.putInt(COMPLETED_PERCENT, complete_Percent);
            // 下载状态
            result.putInt(DOWNLOAD_STATE, downloadState);
            // 下载任务名称
            result.putString("product_name", productName);

            result.putString("pkg", pkgName);

            // Key and value are both ".apk".
            result.putString(FILE_TYPE, FILE_TYPE);
            Message message = download_Handler.obtainMessage(0, result);
        
            download_Handler.sendMessage(message);
        }

    }

    private boolean isInsideFolder(File file, String folderPath) throws IOException {
        // The separator is added so that a sibling folder such as "/CybeFen2" does not pass the
        // prefix test for "/CybeFen".
        String base = new File(folderPath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 创建本地文件
     */
    private void CreateLocalDiskPath(String downloadPath) {
        // 如果文件不存在，先把文件夹建立
        File downloadFolder = new File(downloadPath);
        if (!downloadFolder.exists()) {
            // 建立文件夹
            downloadFolder.mkdirs();
        }
    }

    /**
     * 获取SD卡可用空间
     */
    public long getSDcardSpace() {
        File path = Environment.getExternalStorageDirectory(); // 取得SD卡文件路径
        String str_sdcardPath = path.getPath();
        File dir = new File(str_sdcardPath);
        StatFs statFs = new StatFs(dir.getPath());
        long l_blockSize = statFs.getBlockSize();
        long l_availableBlocks = statFs.getAvailableBlocks();
        // Free bytes are available blocks times block size in long arithmetic; 1000 blocks of 4096
        // bytes give 4,096,000.
        return l_availableBlocks * l_blockSize;
    }

    /**
     * May be called from another thread; the field is volatile so the download loop sees the
     * change at its next check.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
