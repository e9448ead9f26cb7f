/*
 * Downloads a list of ad items over HTTP and marks each ad_item row finished when the bytes
 * written match the server's Content-Length. run first narrows the list with processedAdItemBeans
 * according to free space reported by CommonUtils. For each item it then rechecks space, connects,
 * picks a folder with getDownloadFilePath, rejects titles that resolve outside that folder, and
 * hands the stream to saveToLocal. saveToLocal writes the file, calls updateFileStatus, and
 * schedules a delayed message keyed by refId on AdSupport's handler, while items with refId 1 are
 * written to BOOT_AD_PATH instead.
 */
package com.dratatix.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dratatix.utils.L;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告下载线程
 */
public class DownloadThread extends Thread
{
    // 开机动画文件的保存路径
    public static final String BOOT_AD_PATH = "/data/local/bootanimation.zip";

    /**
     * These are the caller's bean objects, not copies, so setAdFilePath in run changes beans that
     * the caller's map also holds.
     */
    private List<AdItemBean> mAdItemBeans;

    private Context context;

    public DownloadThread(List<AdItemBean> adItemBeans, Context ctx)
    {
        mAdItemBeans = adItemBeans;
        context = ctx;
    }

    /**
     * Running out of space or finding no storage path ends the whole run, not just the current
     * item. A non-200 response, a bad URL or an I/O error skips only that item, and its row keeps
     * download_finish 0, so checkDBAdItem picks it up again on a later same-version start.
     */
    @Override
    public void run()
    {
        // 获取处理后的待下载数据
        List<AdItemBean> needTobeDownloadItemBeans = processedAdItemBeans(mAdItemBeans);
        // 开始下载图片
        for (AdItemBean adItemBean : needTobeDownloadItemBeans)
        {
            // 如果sdcard和data的空间都不够，停止下载

            long sdcardSize = CommonUtils.getSdcardPartitionSize();
            long dataParSize = CommonUtils.getDataPartitionSize();

            L.w("=====sdcardSize:" + sdcardSize + "=====dataParSize:" + dataParSize);

            // Stops only when both conditions hold: the sdcard size is reported as 0 and the data
            // partition size is at most 3145728.
            if (sdcardSize == 0 && dataParSize <= 3145728L)
            {
                L.w("=====data partition is too small ,stop download");
                return;
            }

            L.i("image file name :" + adItemBean.getAdLink() + ",start download file");

            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;

            // 广告文件的下载地址
            String imagePath = adItemBean.getAdLink();
            L.i("------------------------imagePath="+imagePath);
            try
            {
                URL imgUrl = new URL(imagePath);

                urlConnection = (HttpURLConnection) imgUrl.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                // Asking for identity encoding keeps the body uncompressed, so the byte count in
                // saveToLocal can be compared directly with getContentLength.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.setConnectTimeout(30000);
                // Both timeouts are in milliseconds.
                urlConnection.setReadTimeout(30000);

                urlConnection.connect();
                int retCode = urlConnection.getResponseCode();
                L.i("retCode=" + retCode);
                if (retCode == HttpURLConnection.HTTP_OK)
                {
                    // getContentLength returns -1 when the server sends no length. The count in
                    // saveToLocal can then never match, and the row is not marked finished.
                    int serverFileLength = urlConnection.getContentLength();
                    // 根据文件大小获取存储路径
                    String filePath = CommonUtils.getDownloadFilePath(context, serverFileLength);
                    if (filePath == null)
                    {
                        // 没有可用的存储路径，停止下载
                        urlConnection.disconnect();
                        return;
                    }

                    // The title is appended directly with no separator added. For example,
                    // filePath /x/ads/ and title ../y give /x/ads/../y, which resolves to /x/y and
                    // is rejected by isInsideFolder.
                    String targetPath = filePath + adItemBean.getAdTitle();
                    // An IOException from getCanonicalPath is caught below and skips the item.
                    if (!isInsideFolder(filePath, targetPath))
                    {
                        L.e("invalid ad file name:" + adItemBean.getAdTitle());
                        urlConnection.disconnect();
                        continue;
                    }

                    // 设置item对象的filePath属性
                    adItemBean.setAdFilePath(targetPath);

                    inputStream = urlConnection.getInputStream();
                    saveToLocal(inputStream, serverFileLength, adItemBean);
                }
                urlConnection.disconnect();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                L.e("MalformedURLException");
                continue;
            }
            catch (IOException e1)
            {
                L.e("IOException");
                e1.printStackTrace();
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
                continue;

            }
            catch (ClassCastException e2)
            {
                // A URL whose connection is not an HttpURLConnection fails the cast above and the
                // item is skipped.
                L.e("file url error,see the image file path");
                continue;
            }
        }
    }

    private static boolean isInsideFolder(String folderPrefix, String targetPath) throws IOException
    {
        // The folder is taken up to and including the last separator, so a prefix such as
        // /x/ads/pre_ is checked against /x/ads/. A prefix with no separator is checked against
        // the current directory.
        int cut = folderPrefix.lastIndexOf(File.separatorChar);
        String folder = cut >= 0 ? folderPrefix.substring(0, cut + 1) : "";
        String base = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
        String target = new File(targetPath).getCanonicalPath();
        // The trailing separator stops /x/ads from also accepting /x/adsmore/file.
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(basePrefix);
    }

    /**
     * 解析服务器发送的字节流并保存到本地
     * @param inputStream
     * @param serverFileLength 服务器上该文件的实际大小
     * @param adItem 对应的广告数据
     */
    public synchronized void saveToLocal(InputStream inputStream, int serverFileLength, AdItemBean adItem)
    {
        // synchronized locks only this DownloadThread object, so it orders calls made on the same
        // instance and nothing else.
        BufferedInputStream result = new BufferedInputStream(inputStream);// 缓冲数据流
        // 通过fileLink构造出对应的fileName
        String[] links = adItem.getAdLink().split("/");
        // fileName is used only in the final log line.
        String fileName = links[links.length - 1];
        try
        {
            FileOutputStream fos = null;
            // 如果是广告是带电动画，则直接保存到/data/local下
            if (adItem.getRefId() == 1)
            {

                // 尝试更改authority
                try
                {
                    // Any failure in chmod or in opening BOOT_AD_PATH is caught here and leaves
                    // fos null.
                    Process process = Runtime.getRuntime().exec("chmod 777 /data/local");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    L.i("change authority success=" + reader.readLine());

                    fos = new FileOutputStream(BOOT_AD_PATH);
                    L.i("write " + BOOT_AD_PATH + "success");
                }
                catch (Exception e)
                {
                    L.e("change authority failed e:" + e.getMessage());
                }

            }
            else
            {
                L.i("save ad file to:" + adItem.getAdFilePath());
                fos = new FileOutputStream(adItem.getAdFilePath());
            }

            if (fos == null)
            {
                // This early return also skips the delayed handler message at the end, unlike the
                // exception paths below.
                return;
            }
            // 保存到本地文件中
            int hasWriteSize = 0;
            byte[] buffer = new byte[2048];
            int size = 0;
            // 循环读取
            while ((size = result.read(buffer)) != -1)
            {
                fos.write(buffer, 0, size);
                hasWriteSize += size;
            }
            fos.flush();
            fos.close();
            L.i("============hasWriteSize=" + hasWriteSize + " --------------serverFileLength="
                    + serverFileLength);

            // 下载的情况不一致，不更新数据库
            if (hasWriteSize == serverFileLength)
            {
                // 更新数据库中的FileFinish属性
                updateFileStatus(adItem);

                // 下载成功重新设置读写权限
                if (adItem.getRefId() == 1)
                {
                    Process process = Runtime.getRuntime().exec("chmod 777 " + BOOT_AD_PATH);
                    BufferedReader result2 = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    L.i("change authority success=" + result2.readLine());
                }

            }

            // Reached only when no exception was thrown. The connection itself is disconnected by
            // run after this method returns.
            inputStream.close();
        }
        catch (FileNotFoundException e)
        {
            L.e("FileNotFoundException*****" + e.getMessage() + "  result=");
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        // 延迟3秒通知对应广告位更新
        if (AdSupport.getAdUpdateHandler().hasMessages(adItem.getRefId()))
        {
            AdSupport.getAdUpdateHandler().removeMessages(adItem.getRefId());
        }
        AdSupport.getAdUpdateHandler().sendEmptyMessageDelayed(adItem.getRefId(), 3000);
        L.i("download " + fileName + " finish");
    }

    /**
     * 更新数据库中对应属性
     * @param adItem
     */
    public synchronized void updateFileStatus(AdItemBean adItem)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        if (db != null)
        {
            // Sets both the finished flag and the stored path, doubling any double quote in the
            // path. The row is matched by the integer id alone.
            String sql =
                    "update ad_item set download_finish=1,file_path=\""
                            + String.valueOf(adItem.getAdFilePath()).replace("\"", "\"\"")
                            + "\" where id=" + adItem.getId();
            L.i("updateSql=" + sql);
            db.execSQL(sql);
        }
    }

    /**
     * 处理传入进来的原始数据，判断系统是否够用，并进行过滤，返回待下载的数据
     * @param srcAdItemBeans 源数据
     * @return List<AdItemBean>
     */
    public List<AdItemBean> processedAdItemBeans(List<AdItemBean> srcAdItemBeans)
    {
        // Returns the source list itself unless the sdcard size is 0 and the data partition size
        // is below 13631488. In that case, a data size above 3145728 keeps only the values of the
        // SparseArray that CommonUtils.getAdItemByTypeId builds from the list, and anything
        // smaller yields an empty list, so run downloads nothing. Each size is queried again at
        // every comparison, so the values can differ between the checks.
        List<AdItemBean> needTobeDownloadAdItemBeans;

        if (CommonUtils.getSdcardPartitionSize() == 0
                && CommonUtils.getDataPartitionSize() < 13631488L)
        {
            // 保存按分类过滤后的数据
            needTobeDownloadAdItemBeans = new ArrayList<AdItemBean>();
            if (CommonUtils.getDataPartitionSize() > 3145728L)
            {
                SparseArray<AdItemBean> typedAdItemBeanSparseArray = CommonUtils.getAdItemByTypeId(srcAdItemBeans);
                if (typedAdItemBeanSparseArray.size() > 0)
                {
                    for (int i = 0; i < typedAdItemBeanSparseArray.size(); i++)
                    {
                        needTobeDownloadAdItemBeans.add(typedAdItemBeanSparseArray.valueAt(i));
                    }
                }
            }
        }
        else
        {
            needTobeDownloadAdItemBeans = srcAdItemBeans;
        }

        return needTobeDownloadAdItemBeans;
    }
}
