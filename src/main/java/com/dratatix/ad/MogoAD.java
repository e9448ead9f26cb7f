/*
 * Holds one shared AdsMogoListener whose callbacks only write a log marker line.
 */
package com.dratatix.ad;

import android.util.Log;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.controller.listener.AdsMogoListener;

public class MogoAD
{

    /**
     * A public static field, so every user of MogoAD gets this same listener instance.
     */
    public static AdsMogoListener adlistener = new AdsMogoListener()
    {

        @Override
        public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum customAdPlatform)
        {
            // Returns null for every platform value it is given.
            return null;
        }

        @Override
        public boolean onCloseAd()
        {
            Log.i("", "=====onCloseAd=====");
            // Logs the close and always returns false.
            return false;
        }

        @Override
        public void onClickAd(String data)
        {
            Log.i("", "=====onClickAd=====");
        }

        @Override
        public void onFailedReceiveAd()
        {
            Log.i("", "=====onFailedReceiveAd=====");
        }

        @Override
        public void onRealClickAd()
        {
            Log.i("", "=====onRealClickAd=====");

        }

        @Override
        public void onReceiveAd(ViewGroup adContainer, String data)
        {
            Log.i("", "=====onReceiveAd=====");
        }

        @Override
        public void onRequestAd(String data)
        {
            Log.i("", "=====onRequestAd=====");
        }

        @Override
        public void onCloseMogoDialog()
        {

            Log.i("", "=====onCloseMogoDialog=====");

        }

        @Override
        public void onInitFinish()
        {

            Log.i("", "=====onInitFinish=====");
        }
    };

}
