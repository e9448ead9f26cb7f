/*
 * Keeps the local ad tables (ad_constants, ad_classification, ad_item) in step with the ad info
 * file obtained through CommonUtils, and hands ad items to DownloadThread for fetching. adDataInit
 * is the entry point, and it picks one of three paths. With no stored version it seeds all three
 * tables from the parsed file. With a different version it compares the local rows, rebuilt by
 * getLocalAdMap and buildAdItemBean, against the parsed map in versionCompare. With the same
 * version it only requeues unfinished items through checkDBAdItem. Insert statements are built as
 * SQL text by buildInsertSql from value arrays ordered by buildParamValues, and every download is
 * queued on one shared executor.
 */
package com.dratatix.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dratatix.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库操作工具类
 */
public class DatabaseUtils
{
    /**
     * Used for every DatabaseHelper.getDatabase call and for deleteFile, and passed on to each
     * DownloadThread so the downloads use the same database.
     */
    private Context context;

    private CommonUtils commonUtils;

    private XmlUtils xmlUtils;

    /**
     * One worker thread, so the DownloadThreads submitted by this instance run one after another
     * in submission order, never side by side.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    public DatabaseUtils(Context context)
    {
        this.context = context;
        commonUtils = new CommonUtils();
        xmlUtils = new XmlUtils();
    }

    /**
     * initType is passed unchanged to parseAdInfo on both parsing paths. A fresh stream is
     * requested for the full parse rather than reusing the one handed to parseAdInfoForVersion. A
     * null or empty server version ends the call before any local data is touched.
     */
    public void adDataInit(int[] initType)
    {
        // 获取本地数据库中存储的广告版本信息
        String localAdVersion = getLocalVersion();
        if (localAdVersion != null)
        {
            L.i("*******************local ad version=" + localAdVersion);

            // 解析服务器上的广告数据文件
            String serverVersion = XmlUtils.parseAdInfoForVersion(commonUtils.getAdInfoStream(context));
            if (serverVersion == null || "".equals(serverVersion))
            {
                L.e("---------------------------------:server adinfo file error!");
                return;
            }

            // 判断服务器上的版本和本地的版本是否一样
            if (!serverVersion.equals(localAdVersion))
            {
                InputStream source = commonUtils.getAdInfoStream(context);
                // serverAdMap may be null. versionCompare then returns at once and the version
                // check below skips the update, so local rows and version stay as they were.
                SparseArray<AdClassificationBean> serverAdMap = xmlUtils.parseAdInfo(source, initType);

                // 进行版本比较
                versionCompare(getLocalAdMap(), serverAdMap);
                // 版本数据处理完成后，将本地保存的版本号修改为服务器上的版本号
                // (only when the server's ads were read: else the next start tries again)
                SQLiteDatabase db = DatabaseHelper.getDatabase(context);
                if (db != null && serverAdMap != null)
                {
                    // The update has no WHERE clause, so it rewrites every ad_constants row.
                    // Doubling each double quote keeps the value inside the quoted literal, so
                    // ab"c is written as "ab""c".
                    String verInitSql = "update ad_constants set ad_version=\""
                            + serverVersion.replace("\"", "\"\"") + "\"";
                    db.execSQL(verInitSql);
                }
            }
            else
            {
                // 检查上次未下载完成的广告并重新下载
                checkDBAdItem();
            }

        }
        else
        { // 本地版本为空，则初始化数据库
            L.i("*******************local ad version is null");
            InputStream source = commonUtils.getAdInfoStream(context);

            // The parse also records the file's version, which is why getAdInfoVersionStr is
            // checked only after parseAdInfo has run.
            SparseArray<AdClassificationBean> map = xmlUtils.parseAdInfo(source, initType);

            if (xmlUtils.getAdInfoVersionStr() == null || "".equals(xmlUtils.getAdInfoVersionStr()))
            {
                L.e("return");
                return;
            }

            // Returning here writes no version row, so getLocalVersion stays null and the next
            // call takes this seeding path again.
            if (map == null || map.size() <= 0)
            {
                L.e("map == null" + (map == null));
                return;
            }

            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            if (db != null)
            {
                String verInitSql = "insert into ad_constants(ad_version) values (\""
                        + xmlUtils.getAdInfoVersionStr().replace("\"", "\"\"") + "\")";
                L.e("sql=" + verInitSql);
                DatabaseHelper.getDatabase(context).execSQL(verInitSql);

                for (int i = 0; i < map.size(); i++)
                {
                    // The classification values are positional (id, name, ver), because
                    // buildInsertSql with null column names emits a full-row insert. Their order
                    // must match the ad_classification columns that getLocalAdMap reads as typeid,
                    // typename and ver.
                    AdClassificationBean adClassificationBean = map.valueAt(i);

                    // 添加广告类型数据
                    String[] adClassificationValues = {Integer.toString(adClassificationBean.getAdClassificationId()),
                            adClassificationBean.getAdClassificationName(),
                            Integer.toString(adClassificationBean.getVer())};

                    DatabaseHelper.getDatabase(context).execSQL(
                            buildInsertSql("ad_classification", null, adClassificationValues));
                    L.i("===============ad item size:" + adClassificationBean.getAdItemBeans().size());
                    // 添加广告数据元数据信息
                    for (AdItemBean adItemBean : adClassificationBean.getAdItemBeans())
                    {
                        // The item values are positional too, in the order fixed by
                        // buildParamValues.
                        String[] params = buildParamValues(adItemBean);
                        DatabaseHelper.getDatabase(context).execSQL(
                                buildInsertSql("ad_item", null, params));
                    }
                    // 开启广告下载
                    DownloadThread downloadThread = new DownloadThread(adClassificationBean.getAdItemBeans(), context);
                    downloadThread.setName("com.dratatix.ad.DownloadThread");
                    // One download task is queued per classification. Tasks for later
                    // classifications wait behind earlier ones on the single worker.
                    executorService.submit(downloadThread);
                }
            }

        }
    }

    /**
     * 获取本地数据库中保存的版本号
     */
    public String getLocalVersion()
    {
        // Stays null when ad_constants has no rows, which adDataInit treats as first run. If
        // several rows exist, the last one the cursor returns wins.
        String version = null;
        String colums[] = {"ad_version"};
        Cursor versionCursor = DatabaseHelper.getDatabase(context).query("ad_constants", colums, null,
                null, null, null, null);
        while (versionCursor.moveToNext())
        {
            version = versionCursor.getString(versionCursor.getColumnIndex("ad_version"));
        }
        versionCursor.close();
        return version;
    }

    /**
     * 查询本地数据库中保存的广告数据
     */
    public SparseArray<AdClassificationBean> getLocalAdMap()
    {
        // Builds a map keyed by typeid and runs one parameterized ad_item query per
        // classification, binding the id as refid. A repeated typeid overwrites the earlier entry.
        Cursor adClassificationCursor = DatabaseHelper.getDatabase(context).query("ad_classification", null,
                null, null, null, null, null);
        SparseArray<AdClassificationBean> localClassificationBeanMap = new SparseArray<AdClassificationBean>();
        while (adClassificationCursor.moveToNext())
        {
            AdClassificationBean adClassificationBean = new AdClassificationBean();
            int adClassificationId = adClassificationCursor.getInt(adClassificationCursor.getColumnIndex("typeid"));
            adClassificationBean.setAdClassificationId(adClassificationId);
            adClassificationBean.setAdClassificationName(adClassificationCursor.getString(adClassificationCursor
                    .getColumnIndex("typename")));
            adClassificationBean.setVer(adClassificationCursor.getInt(adClassificationCursor.getColumnIndex("ver")));

            Cursor adItemCursor = DatabaseHelper.getDatabase(context).rawQuery(
                    "select * from ad_item where refid = ?",
                    new String[] {Integer.toString(adClassificationId)});
            // buildAdItemBean walks the cursor to its end but does not close it, so the close on
            // the next line belongs to this caller.
            adClassificationBean.setAdItemBeans(buildAdItemBean(adItemCursor));
            adItemCursor.close();
            localClassificationBeanMap.put(adClassificationId, adClassificationBean);
        }

        adClassificationCursor.close();
        return localClassificationBeanMap;
    }

    /**
     * 构造AdItemBean集合
     */
    public List<AdItemBean> buildAdItemBean(Cursor adItemCursor)
    {
        // Reads from the cursor's current position to the end and leaves closing to the caller.
        // The file_path column is not read, so beans built here carry no file path until
        // DownloadThread sets one.
        List<AdItemBean> adItemBeans = new ArrayList<AdItemBean>();
        while (adItemCursor.moveToNext())
        {
            AdItemBean adItemBean = new AdItemBean();
            adItemBean.setId(adItemCursor.getInt(adItemCursor.getColumnIndex("id")));
            adItemBean.setAdType(adItemCursor.getString(adItemCursor.getColumnIndex("typename")));
            adItemBean.setAdWidth(adItemCursor.getInt(adItemCursor.getColumnIndex("width")));
            adItemBean.setAdHeight(adItemCursor.getInt(adItemCursor.getColumnIndex("height")));
            adItemBean.setAdSize(adItemCursor.getInt(adItemCursor.getColumnIndex("size")));
            adItemBean.setAdTitle(adItemCursor.getString(adItemCursor.getColumnIndex("title")));
            adItemBean.setAdLink(adItemCursor.getString(adItemCursor.getColumnIndex("link")));
            adItemBean.setAdDuration(adItemCursor.getInt(adItemCursor.getColumnIndex("duration")));
            adItemBean.setRefId(adItemCursor.getInt(adItemCursor.getColumnIndex("refid")));
            // played_times is read as a long, matching the Long.toString used when it is written
            // in buildParamValues.
            adItemBean.setPlayedTimes(adItemCursor.getLong(adItemCursor.getColumnIndex("played_times")));
            adItemBean.setDownloadFinish(adItemCursor.getInt(adItemCursor.getColumnIndex("download_finish")));
            adItemBeans.add(adItemBean);
        }

        return adItemBeans;
    }

    /**
     * 比较客户端和服务器端广告数据的变化
     * @param currentMap 客户端存储广告的map
     * @param serverMap 服务器端存储广告的map
     */
    public void versionCompare(SparseArray<AdClassificationBean> currentMap, SparseArray<AdClassificationBean> serverMap)
    {
        // A null map on either side means no change at all: no deletes, no inserts, no downloads.
        if (currentMap == null || serverMap == null)
        {
            return;
        }

        // 遍历本地版本的数据,查找服务器端没有而本地有的版本数据
        for (int i = 0; i < currentMap.size(); i++)
        {
            // Only the tables and files are deleted, never entries of currentMap, so keyAt and
            // valueAt stay valid for the whole loop.
            if (serverMap.get(currentMap.keyAt(i)) == null)
            { // 如果服务器端没有而本地有，删除本地数据库中的数据
                // 删除本地数据库中ad_classification和ad_item中对应的数据
                int returnNum = DatabaseHelper.getDatabase(context).delete("ad_classification", "typeid=?",
                        new String[] {Integer.toString(currentMap.keyAt(i))});
                L.i("delete ad_classification row:" + returnNum);
                returnNum = DatabaseHelper.getDatabase(context).delete("ad_item", "refid=?",
                        new String[] {Integer.toString(currentMap.keyAt(i))});
                L.i("delete ad_item row:" + returnNum);
                // 根据fileLink构造出对应的fileName，删除本地文件
                for (AdItemBean deleteAdItemBean : currentMap.valueAt(i).getAdItemBeans())
                {
                    String[] links = deleteAdItemBean.getAdLink().split("/");
                    // The file name is the last segment after splitting on "/". For example,
                    // x/y/a.png gives a.png, the same name saveToLocal derives from the link.
                    String fileName = links[links.length - 1];
                    // Items with refId 1 also remove the file at DownloadThread.BOOT_AD_PATH
                    // through a shell rm, and only the first output line is logged. deleteFile on
                    // the next line still runs for them.
                    if (deleteAdItemBean.getRefId() == 1)
                    {
                        try
                        {
                            Process process =
                                    Runtime.getRuntime().exec("rm " + DownloadThread.BOOT_AD_PATH);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            L.i("delete boot ad result" + reader.readLine());
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    context.deleteFile(fileName);
                }
            }
        }

        // 遍历服务器端的数据信息对比更新
        for (int i = 0; i < serverMap.size(); i++)
        {
            // Second pass over the server map. A classification missing locally is inserted and
            // downloaded. One present on both sides is rebuilt only when its ver differs, and an
            // equal ver leaves it untouched even if its items changed.
            AdClassificationBean serverAdClassificationBean = serverMap.valueAt(i);
            int id = serverAdClassificationBean.getAdClassificationId();
            // 获取客户端中该广告分类的信息
            AdClassificationBean currenAdClassificationBean = currentMap.get(id);

            if (currenAdClassificationBean == null)
            { // 本地数据库没有的分类

                // 构建广告分类数据
                String[] params =
                        {Integer.toString(serverAdClassificationBean.getAdClassificationId()),
                                serverAdClassificationBean.getAdClassificationName(),
                                Integer.toString(serverAdClassificationBean.getVer())};

                // 向ad_classification中插入数据
                DatabaseHelper.getDatabase(context).execSQL(
                        buildInsertSql("ad_classification", null, params));

                // 向ad_item中插入数据
                for (AdItemBean deleteAdItemBean : serverAdClassificationBean.getAdItemBeans())
                {
                    DatabaseHelper.getDatabase(context).execSQL(
                            buildInsertSql("ad_item", null, buildParamValues(deleteAdItemBean)));
                }

                // 开启广告下载
                DownloadThread downloadThread =
                        new DownloadThread(serverAdClassificationBean.getAdItemBeans(), context);
                downloadThread.setName("com.dratatix.ad.DownloadThread");
                executorService.submit(downloadThread);
            }
            // A separate if rather than an else, but currenAdClassificationBean is not reassigned
            // in between, so at most one of the two blocks runs per classification.
            if (currenAdClassificationBean != null)
            { // 本地和服务器端都有的分类
                if (serverAdClassificationBean.getVer() != currenAdClassificationBean.getVer())
                { // 该分类版本号发生了变化
                    // 更新该分类的数据
                    String updateVerSql =
                            "update ad_classification set ver=" + serverAdClassificationBean.getVer() + " where typeid="
                                    + id;
                    L.i("updateVerSql=" + updateVerSql);
                    // ver and id are ints, so they are concatenated without quoting.
                    DatabaseHelper.getDatabase(context).execSQL(updateVerSql);

                    // 删除该分类中原有的数据
                    int returnNum = DatabaseHelper.getDatabase(context).delete("ad_item",
                            "refid=?", new String[] {Integer.toString(id)});

                    L.i("affect rows=" + returnNum + "=============refid=" + id);
                    // 删除
                    for (AdItemBean deleteAdItemBean : currenAdClassificationBean.getAdItemBeans())
                    {
                        String[] links = deleteAdItemBean.getAdLink().split("/");
                        String fileName = links[links.length - 1];
                        // The old files are deleted before the new download is queued, so the ad
                        // has no local file until that download finishes.
                        context.deleteFile(fileName);
                    }

                    // 更新新数据
                    for (AdItemBean addAdItemBean : serverAdClassificationBean.getAdItemBeans())
                    {
                        try
                        {
                            // Each insert is wrapped on its own, so one failing row is logged and
                            // skipped while the rest are still inserted. Every server item is
                            // still passed to the download.
                            DatabaseHelper.getDatabase(context).execSQL(
                                    buildInsertSql("ad_item", null, buildParamValues(addAdItemBean)));

                        }
                        catch (Exception e)
                        {
                            L.e("execSQL buildInsertSql error");
                        }
                    }

                    // 开启广告下载
                    DownloadThread downloadThread =
                            new DownloadThread(serverAdClassificationBean.getAdItemBeans(), context);
                    downloadThread.setName("com.dratatix.ad.DownloadThread");
                    executorService.submit(downloadThread);
                }
            }
        }

    }

    /**
     * 构建插入语句
     * @param tableName 表名字
     * @param params 参数的名字（如果不指定参数的名字,则为全表插入）
     * @param paramValues 参数的值
     * @return String 构建好的数据库插入语句
     */
    public String buildInsertSql(String tableName, String[] params, String[] paramValues)
    {
        // Two shapes are built. With params null: insert into t values("1","a""b"). With params:
        // insert into t(c1,c2) values(...). A null or empty table name, or no values, logs an
        // error and returns an empty string. Non-null params whose length differs from paramValues
        // also return an empty string, but without a log line.
        StringBuilder sqlBuilder = new StringBuilder();
        if (tableName != null && !"".equals(tableName) && paramValues != null && paramValues.length > 0)
        {
            if (params == null)
            {
                // 构建语句:insert into 表名 values(参数值）
                sqlBuilder.append("insert into ");
                sqlBuilder.append(tableName);
                sqlBuilder.append(" values(");
                for (String param : paramValues)
                {
                    sqlBuilder.append("\"");
                    // 转义值中的双引号
                    sqlBuilder.append(String.valueOf(param).replace("\"", "\"\""));
                    sqlBuilder.append("\"");
                    sqlBuilder.append(",");
                }

                // Drops the trailing comma left by the loop, and the same is done after each later
                // loop.
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(")");
            }

            if (params != null && params.length == paramValues.length)
            {
                // 构建语句:insert into 表名(参数名) values(参数值）
                sqlBuilder.append("insert into ");
                sqlBuilder.append(tableName);
                sqlBuilder.append("(");

                for (String param : params)
                {
                    // Column names are appended as given, without quoting or escaping.
                    sqlBuilder.append(param);
                    sqlBuilder.append(",");
                }
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(") values(");
                for (String param : paramValues)
                {
                    sqlBuilder.append("\"");
                    // 转义值中的双引号
                    sqlBuilder.append(String.valueOf(param).replace("\"", "\"\""));
                    sqlBuilder.append("\"");
                    sqlBuilder.append(",");
                }
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(")");
            }
        }
        else
        {
            L.e("param error,please check parameters");
        }
        L.i("build sql=" + sqlBuilder.toString());
        return sqlBuilder.toString();
    }

    /**
     * 构建插入广告数据元数据信息的值
     */
    public String[] buildParamValues(AdItemBean adItemBean)
    {
        // Twelve values in this order: id, type, width, height, size, title, file path, link,
        // duration, refId, played times, download finish. They are used only with full-row
        // inserts, so the order must follow the ad_item column order, while buildAdItemBean reads
        // the same columns by name.
        String[] params =
                {Integer.toString(adItemBean.getId()), adItemBean.getAdType(), Integer.toString(adItemBean.getAdWidth()), Integer.toString(adItemBean.getAdHeight()), Long.toString(adItemBean.getAdSize()), adItemBean.getAdTitle(),
                        adItemBean.getAdFilePath(), adItemBean.getAdLink(), Integer.toString(adItemBean.getAdDuration()), Integer.toString(adItemBean.getRefId()), Long.toString(adItemBean.getPlayedTimes()), Integer.toString(adItemBean.getDownloadFinish())};
        return params;
    }

    /**
     * 检查当前数据库中Item数据下载情况
     */
    public void checkDBAdItem()
    {

        // 检查未下载完成的数据
        Cursor adItemCursor = DatabaseHelper.getDatabase(context).rawQuery(
                "select * from ad_item where download_finish=?", new String[] {"0"});
        // Collects unfinished items from every classification into one list and queues them as a
        // single download task. With no such rows nothing is queued, and the cursor is closed on
        // both branches.
        if (adItemCursor != null && adItemCursor.getCount() > 0)
        {
            List<AdItemBean> adItemBeans = buildAdItemBean(adItemCursor);
            // 重新启线程开始下载
            if (!adItemBeans.isEmpty())
            {
                DownloadThread downloadThread = new DownloadThread(adItemBeans, context);
                downloadThread.setName("com.dratatix.ad.DownloadThread");
                executorService.submit(downloadThread);
            }
            L.i("check db finish ," + adItemBeans.size() + "need to be download");
            adItemCursor.close();
        }
        else if (adItemCursor != null)
        {
            adItemCursor.close();
        }
    }
}
