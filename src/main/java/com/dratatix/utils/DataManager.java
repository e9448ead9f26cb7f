/*
 * Keeps the radio's channel catalogue and the playback cursor as static state shared across the
 * app. The catalogue is a list of classes where index 0 holds recent channels and index 1
 * favourites; updateData replaces it and numbers the channels, turnNext, turnPrev and setPosition
 * move the cursor, and getCurLink and the name getters read through it. allChannelPosition indexes
 * whatever getCurAllChannels returns: the recent or favourite class's own list, or allChannels,
 * which joins the classes from index 2 on. The menu strings change only when initListData runs.
 */
package com.dratatix.utils;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.beans.RadioLinkBean;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    /**
     * ALL mode steps through the list from getCurAllChannels, which for classes from index 2
     * crosses class boundaries; CUR mode wraps inside list.get(classPosition).
     */
    public final static int ALL_CIRCLE_MODE = 0;
    public final static int CUR_CIRCLE_MODE = 1;
    public static int circleMode = 0;
    /**
     * Playback cursor: class index into list, channel index inside that class, index into the list
     * getCurAllChannels returns, and which of the channel's links plays.
     */
    public static int classPosition = 0, channelPosition = 0, allChannelPosition = 0, linkPosition = 0;
    public static boolean dataError = false;
    /**
     * Instance field, unlike the static cursor; it changes only through its setter.
     */
    private RadioChannelBean currentRadioChannelBean;

    public RadioChannelBean getCurrentRadioChannelBean() {
        return currentRadioChannelBean;
    }

    public void setCurrentRadioChannelBean(RadioChannelBean currentRadioChannelBean) {
        this.currentRadioChannelBean = currentRadioChannelBean;
    }

    /******************************************************************************************************/
    public static List<RadioClassBean> list = new ArrayList<>();
    /**
     * Before updateData it holds the two seed channels; afterwards it holds just the channels of
     * classes at index 2 and above, in catalogue order.
     */
    public static ArrayList<RadioChannelBean> allChannels = new ArrayList<>();

    static {
        /********  初始化list **********/
        //初始化第0个 最近收听  -list-class-channel-link--
        RadioClassBean mRadioClassBean = new RadioClassBean();
        // Seeds two one-channel classes so list.get(0) and list.get(1), used throughout, have
        // entries before updateData runs.
        ArrayList<RadioChannelBean> channels = new ArrayList<>();
        RadioChannelBean channel = new RadioChannelBean();
        channel.setClassLogical(0);
        channel.setChannelLogical(0);
        channel.setAllChannelLogical(0);
        channel.setChannelId("123");
        channel.setChannelName("中国之声");
        ArrayList<RadioLinkBean> links = new ArrayList<>();
        RadioLinkBean link = new RadioLinkBean();
        link.setChannelId("123");
        link.setLink("http://110.76.47.134/live/386.m3u8?bitrate=48");
        link.setSource("蜻蜓网");
        links.add(link);
        channel.setLinks(links);
        channels.add(channel);
        allChannels.add(channel);
        mRadioClassBean.setChannelCount("1");
        mRadioClassBean.setChannels(channels);
        mRadioClassBean.setClassId("321");
        mRadioClassBean.setClassName("最近收听");
        mRadioClassBean.setLogical(0);
        mRadioClassBean.setUse(true);
        list.add(mRadioClassBean);
        //初始化第1个 我的收藏  -list-class-channel-link--
        mRadioClassBean = new RadioClassBean();
        channels = new ArrayList<>();
        channel = new RadioChannelBean();
        channel.setClassLogical(1);
        channel.setChannelLogical(0);
        // 1 matches this channel's position in allChannels, not in its own one-entry class list.
        channel.setAllChannelLogical(1);
        channel.setChannelId("1234");
        channel.setChannelName("四川交通广播");
        links = new ArrayList<>();
        link = new RadioLinkBean();
        link.setChannelId("1234");
        link.setLink("http://110.76.47.134/live/4974.m3u8?bitrate=24");
        link.setSource("蜻蜓网");
        links.add(link);
        channel.setLinks(links);
        channels.add(channel);
        allChannels.add(channel);
        mRadioClassBean.setChannelCount("1");
        mRadioClassBean.setChannels(channels);
        mRadioClassBean.setClassId("4321");
        mRadioClassBean.setClassName("我的收藏");
        mRadioClassBean.setLogical(1);
        mRadioClassBean.setUse(true);
        list.add(mRadioClassBean);
    }

    /**
     * menu data cache
     */
    private static List<List<String>> childrenList = new ArrayList<>();
    /**
     * Filled by initListData: one group name per class and, at the same index, that class's
     * channel names; the getters return these same list objects, so callers see later rebuilds.
     */
    private static List<String> groupList = new ArrayList<>();

    /**
     * 网络获取list数据
     * ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
     */
    public static void updateData(ArrayList<RadioClassBean> allClassInfo) {
        list.clear();
        list.addAll(allClassInfo);
        allChannels.clear();
        // classT is the class index; recentCount, favouriteCount and other number the channels of
        // class 0, class 1 and the rest. Example: classes 2 and 3 hold 3 and 2 channels, so the
        // second channel of class 3 gets channelLogical 1 and allChannelLogical 4, its index in
        // allChannels.
        int classT = 0, recentCount = 0, favouriteCount = 0, other = 0;
        int temp = 0;
        for (RadioClassBean mRadioClassBean : allClassInfo) {
            ArrayList<RadioChannelBean> mRadioChannelBeanList = mRadioClassBean.getChannels();
            // A class with null channels still advances classT, keeping classT equal to the
            // class's index in list.
            if (mRadioChannelBeanList != null) {
                temp = 0;
                for (RadioChannelBean mRadioChannelBean : mRadioChannelBeanList) {
                    mRadioChannelBean.setClassLogical(classT);
                    mRadioChannelBean.setChannelLogical(temp++);
                    if (classT == 0) {
                        mRadioChannelBean.setAllChannelLogical(recentCount++);
                    } else if (classT == 1) {
                        mRadioChannelBean.setAllChannelLogical(favouriteCount++);
                    } else {
                        mRadioChannelBean.setAllChannelLogical(other++);
                        allChannels.add(mRadioChannelBean);
                    }
                }
            }
            classT++;
        }
        // The cursor moves only when recent is empty: to favourites, or to the first other channel
        // if favourites are empty too; otherwise earlier positions are kept.
        if (recentCount == 0) {//最近收听没有 跳转到收藏
            classPosition = 1;
            channelPosition = 0;
            allChannelPosition = 0;
            if (favouriteCount == 0) {//收藏也没有 跳转到其他
                classPosition = 2;
                channelPosition = 0;
                allChannelPosition = 0;
            }
            if (other == 0)
                L.e("no data error");
        }
    }


    /********************************** turn to *********************************************/
    public static void turnNext() {
        linkPosition = 0;
        switch (circleMode) {
            case ALL_CIRCLE_MODE:
                ArrayList<RadioChannelBean> curAllChannels;
                if (classPosition == 0) {
                    curAllChannels = list.get(0).getChannels();
                } else if (classPosition == 1) {
                    curAllChannels = list.get(1).getChannels();
                } else {
                    curAllChannels = allChannels;
                }
                // Pre-increment then wrap: with 5 channels, position 4 becomes 5 % 5 = 0; the list
                // must not be empty. Class and channel are read back from the bean, so in
                // allChannels the cursor can step into the next class.
                allChannelPosition = ++allChannelPosition % curAllChannels.size();
                channelPosition = curAllChannels.get(allChannelPosition).getChannelLogical();
                classPosition = curAllChannels.get(allChannelPosition).getClassLogical();
                break;
            case CUR_CIRCLE_MODE:
                int lastClassChannelCount;
                channelPosition++;
                // For recent and favourites allChannelLogical equals the index, so
                // allChannelPosition follows channelPosition there.
                lastClassChannelCount = list.get(classPosition).getChannels().size();
                if (channelPosition >= lastClassChannelCount) {
                    channelPosition = 0;
                }
                allChannelPosition = list.get(classPosition).getChannels().get(channelPosition).getAllChannelLogical();
                break;
        }
    }

    public static void turnPrev() {
        linkPosition = 0;
        switch (circleMode) {
            case ALL_CIRCLE_MODE:
                ArrayList<RadioChannelBean> curAllChannels;
                if (classPosition == 0) {
                    curAllChannels = list.get(0).getChannels();
                } else if (classPosition == 1) {
                    curAllChannels = list.get(1).getChannels();
                } else {
                    curAllChannels = allChannels;
                }
                // Adding size before the modulo keeps the result non-negative: with 5 channels,
                // position 0 becomes (-1 + 5) % 5 = 4.
                allChannelPosition = (--allChannelPosition + curAllChannels.size()) % curAllChannels.size();
                channelPosition = curAllChannels.get(allChannelPosition).getChannelLogical();
                classPosition = curAllChannels.get(allChannelPosition).getClassLogical();
                break;
            case CUR_CIRCLE_MODE:
                int lastClassChannelCount;
                lastClassChannelCount = list.get(classPosition).getChannels().size();
                channelPosition--;
                // Wraps from the first channel to the last one of the current class.
                if (channelPosition < 0) {
                    channelPosition = lastClassChannelCount - 1;
                }
                allChannelPosition = list.get(classPosition).getChannels().get(channelPosition).getAllChannelLogical();
                break;
        }
    }

    /********************************** menu expend adapter *********************************************/

    public static List<List<String>> getChildren() {
        L.w("has cached data:childrenList,size:" + childrenList.size());
        return childrenList;
    }

    public static List<String> getGroups() {
        L.w("has cached data:groupList,size:" + groupList.size());
        return groupList;
    }

    /**
     * Rebuilds both caches in list order so group and child indexes match classPosition and
     * channelPosition; a class with null channels gets an empty child list to keep indexes
     * aligned.
     */
    public static void initListData() {
        L.w("=====initListData");
        groupList.clear();
        for (RadioClassBean item : list) {
            groupList.add(item.getClassName());
        }

        childrenList.clear();
        for (RadioClassBean mRadioClassBean : list) {
            List<String> items = new ArrayList<>();
            ArrayList<RadioChannelBean> mRadioChannelInfoList = mRadioClassBean.getChannels();
            if (mRadioChannelInfoList != null) {
                for (RadioChannelBean item : mRadioChannelInfoList) {
                    items.add(item.getChannelName());
                }
            }
            childrenList.add(items);
        }
    }

    /**
     * click item to set
     */
    public static void setPosition(int groupPosition, int childPosition) {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        // Picking the playing channel again cycles its links: with 3 links, linkPosition 2 becomes
        // 0.
        if (classPosition == groupPosition && channelPosition == childPosition) {// same
            linkPosition = ++linkPosition % curAllChannels.get(allChannelPosition).getLinks().size();
        } else {
            classPosition = groupPosition;
            channelPosition = childPosition;
            // Taken from the bean so it indexes the list getCurAllChannels returns for the new
            // class.
            allChannelPosition = list.get(classPosition).getChannels().get(channelPosition).getAllChannelLogical();
            linkPosition = 0;
        }
    }

    public static String getCurLink() {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        // Both positions are clamped before indexing, so an out-of-range cursor falls back instead
        // of throwing; the channel still needs at least one link.
        checkAllChannelPosition(curAllChannels.size());
        checkLinkPosition(curAllChannels.get(allChannelPosition).getLinks().size());
        return curAllChannels.get(allChannelPosition).getLinks().get(linkPosition).getLink();
    }

    public static String getCurNextLink() {
        // Advances to the next link with wrap-around and leaves linkPosition there for later
        // calls; getCurChannel already clamps allChannelPosition.
        linkPosition = ++linkPosition % getCurChannel().getLinks().size();
        return getCurLink();
    }

    /**
     * Negative wraps to the last index, too large resets to 0: with size 3, -1 becomes 2 and 3
     * becomes 0.
     */
    private static void checkAllChannelPosition(int size) {
        if (allChannelPosition < 0) {
            L.e("checkAllChannelPosition allChannelPosition=" + allChannelPosition);
            allChannelPosition = size - 1;
        } else if (allChannelPosition >= size) {
            L.e("checkAllChannelPosition allChannelPosition=" + allChannelPosition);
            allChannelPosition = 0;
        }
    }

    private static void checkLinkPosition(int size) {
        // Same rule as checkAllChannelPosition, applied to links; the log text reuses that
        // method's name.
        if (linkPosition < 0) {
            L.e("checkAllChannelPosition linkPosition=" + linkPosition);
            linkPosition = size - 1;
        } else if (linkPosition >= size) {
            L.e("checkAllChannelPosition linkPosition=" + linkPosition);
            linkPosition = 0;
        }
    }

    public static CharSequence getCurChannelName() {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        return curAllChannels != null && curAllChannels.get(allChannelPosition) != null
                ? curAllChannels.get(allChannelPosition).getChannelName() : "";
    }

    public static String getBackUpChannelName() {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        // Names the channel before the cursor, wrapping to the last entry, without moving the
        // cursor.
        int position = allChannelPosition - 1;
        if (position < 0) {
            position = curAllChannels.size() - 1;
        }
        return curAllChannels != null && curAllChannels.get(position) != null
                ? curAllChannels.get(position).getChannelName() : "";
    }

    public static String getForWardChannelName() {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        // With 4 channels and the cursor at 3 this names index 0.
        int position = allChannelPosition + 1;
        if (position >= curAllChannels.size()) {
            position = 0;
        }
        return curAllChannels != null && curAllChannels.get(position) != null
                ? curAllChannels.get(position).getChannelName() : "";
    }

    public static RadioChannelBean getCurChannel() {
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        // Clamps allChannelPosition in place, so reading the current channel can change the
        // cursor.
        checkAllChannelPosition(curAllChannels.size());
        return curAllChannels.get(allChannelPosition);
    }

    public static ArrayList<RadioChannelBean> getCurAllChannels() {
        ArrayList<RadioChannelBean> curAllChannels;
        L.i("-------------------classPosition=" + classPosition + " channelPosition=" + channelPosition + " allChannelPosition=" + allChannelPosition);
        // Recent and favourites cycle inside their own lists; classes from index 2 share
        // allChannels, matching how updateData numbers allChannelLogical.
        if (classPosition == 0) {
            curAllChannels = list.get(0).getChannels();
        } else if (classPosition == 1) {
            curAllChannels = list.get(1).getChannels();
        } else {
            curAllChannels = allChannels;
        }
        return curAllChannels;
    }

    /********************************** turn circle mode *********************************************/
    public static void turnCircleMode() {
        switch (circleMode) {
            case ALL_CIRCLE_MODE:
                circleMode = CUR_CIRCLE_MODE;
                break;
            case CUR_CIRCLE_MODE:
                circleMode = ALL_CIRCLE_MODE;
                break;
        }
    }

    /********************************** oprate list *********************************************/

    /**
     * add to recent
     *
     * @return true when the recent list changed
     */
    public static boolean addCurToRecent() {
        // TOP is the recent class index and also the head position new entries go to.
        final int TOP = 0;
        ArrayList<RadioChannelBean> curAllChannels = getCurAllChannels();
        RadioChannelBean curRadioChannelBean = getCurChannel();
        boolean result;
        RadioChannelBean tempRadioChannelBean = null;

        ArrayList<RadioChannelBean> recentAllChannels = list.get(TOP).getChannels();
        // Playing from another class: look the channel up in recent by id, then insert it or move
        // it to the head.
        if (classPosition != TOP) {//another class
            if (recentAllChannels == null) {
                recentAllChannels = new ArrayList<>();
                list.get(TOP).setChannels(recentAllChannels);
            }
            for (RadioChannelBean info : recentAllChannels) {
                if (info.getChannelId().equals(curRadioChannelBean.getChannelId())) {
                    L.e("add channel has exsit!!!");
                    tempRadioChannelBean = info;
                    break;
                }
            }
            if (tempRadioChannelBean == null) {//no exsit~~
                L.e("add channel has not exsit!!!");
                // Removes index 99 until fewer than 100 remain: a full list of 100 drops its last
                // entry, then the new one goes to the head, giving 100.
                while (recentAllChannels.size() >= Constants.MAX_RECENT_NUMBER) {//最大保存数量
                    recentAllChannels.remove(Constants.MAX_RECENT_NUMBER - 1);
                }
                // A new bean built from the current channel is inserted, so the source class's
                // bean object is not itself placed in recent.
                recentAllChannels.add(TOP, new RadioChannelBean(curRadioChannelBean));//add to recent
                result = true;
            } else {//already exsit
                // Already at the head means nothing moves and false is returned.
                if (recentAllChannels.get(TOP).getChannelId().equals(curRadioChannelBean.getChannelId())) {
                    //current is top
                    result = false;
                } else {
                    recentAllChannels.remove(tempRadioChannelBean);
                    recentAllChannels.add(TOP, tempRadioChannelBean);
                    result = true;
                }
            }
        } else { // is same class->recentAllChannels
            // Playing from recent: move the played entry to the head and point the cursor at it.
            if (curAllChannels.size() != 1) {
                //need move current to top
                RadioChannelBean removeRadioChannelBean = curAllChannels.remove(channelPosition);
                curAllChannels.add(TOP, curRadioChannelBean);
                if (!curRadioChannelBean.equals(removeRadioChannelBean)) {
                    curAllChannels.set(TOP, removeRadioChannelBean);
                    L.e("remove/=add");
                }
                channelPosition = TOP;
                classPosition = TOP;
                allChannelPosition = TOP;
                result = true;
            } else {//current is top
                result = false;
            }
        }
        //refresh logical
        int size = recentAllChannels.size();
        for (int i = 0; i < size; i++) {
            recentAllChannels.get(i).setChannelLogical(i);
            recentAllChannels.get(i).setAllChannelLogical(i);
            recentAllChannels.get(i).setClassLogical(0);
        }
        return result;
    }

    /**
     * add to favourite
     */
    public static void addSelectToFavourite(boolean isAddOrDelete, int groupPosition, int childPosition) {
        final int TOP = 1;

        ArrayList<RadioChannelBean> favouriteAllChannels = list.get(TOP).getChannels();
        if (favouriteAllChannels == null) {
            favouriteAllChannels = new ArrayList<>();
            list.get(TOP).setChannels(favouriteAllChannels);
        }
        // Used only on the add path; removal matches by channel id instead.
        RadioChannelBean selectChannel = new RadioChannelBean(list.get(groupPosition).getChannels().get(childPosition));
        if (!isAddOrDelete) {//cancel
            RadioChannelBean removeRadioChannelBean = list.get(groupPosition).getChannels().get(childPosition);
            if (favouriteAllChannels.size() <= 0) {
                L.e("=====favouriteAllChannels.size() error");
                return;
            }
            // channelLogical serves as the removal index, which holds because the loop at the end
            // renumbers favourites after each change.
            int removePosition = -1;
            for (RadioChannelBean item : favouriteAllChannels) {
                if (item.getChannelId().equals(removeRadioChannelBean.getChannelId())) {
                    removePosition = item.getChannelLogical();
                    break;
                }
            }
            L.w("=====removePosition:" + removePosition);
            // An id not found falls back to removing index 0.
            if (removePosition == -1) {
                removePosition = 0;
                L.e("favourite remove error");
            }
            favouriteAllChannels.remove(removePosition);
            // Keeps the cursor on the same favourite: removing the playing one jumps to recent
            // index 0; removing an earlier one shifts both indexes back. Example: favourites A, B,
            // C with C playing at 2; removing A leaves C at 1.
            if (classPosition == TOP && removePosition <= channelPosition) {
                if (removePosition == channelPosition) {
                    classPosition = 0;
                    channelPosition = 0;
                    allChannelPosition = 0;
                } else if (removePosition < channelPosition) {
                    channelPosition--;
                    allChannelPosition--;
                }
            }
        } else {//add to favourite
            // New favourites go to the head, so a cursor already in favourites moves down one to
            // stay on its channel.
            favouriteAllChannels.add(0, selectChannel);
            if (classPosition == TOP) {
                channelPosition++;
                allChannelPosition++;
            }
        }
        //refresh logical
        int size = favouriteAllChannels.size();
        for (int i = 0; i < size; i++) {
            favouriteAllChannels.get(i).setChannelLogical(i);
            favouriteAllChannels.get(i).setAllChannelLogical(i);
            favouriteAllChannels.get(i).setClassLogical(1);
        }
    }

    public static boolean isExsitInFavourite(int groupPosition, int childPosition) {
        final int TOP = 1;

        ArrayList<RadioChannelBean> favouriteAllChannels = list.get(TOP).getChannels();
        if (favouriteAllChannels == null) {
            favouriteAllChannels = new ArrayList<>();
            list.get(TOP).setChannels(favouriteAllChannels);
        }
        // For the favourites class itself the answer is true without a search, so the popup there
        // offers removal.
        if (groupPosition != TOP) {
            RadioChannelBean selectChannel = list.get(groupPosition).getChannels().get(childPosition);
            String curChannelId = selectChannel.getChannelId();
            // Membership is by channel id, so a recent entry of a favourite channel counts as
            // present.
            for (RadioChannelBean info : favouriteAllChannels) {
                if (info.getChannelId().equals(curChannelId)) {
                    L.i("channel has exsit!!!");
                    return true;
                }
            }
        } else {//current is top class
            return true;
        }
        return false;
    }
}
