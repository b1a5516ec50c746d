/*
 * Background service that refreshes promotion settings from a remote update and caches their
 * images on disk. onStart calls checkUpdate, which on a worker thread fetches the update JSON and
 * stores its fields through AppUtils. If the cache folder has enough free space, it hands off to
 * cacheAdImages, which runs on a second thread. That thread downloads the image-ad images, exit-ad
 * icons and self-ad icons and covers, and rewrites the saved lists to point at local file paths.
 * Each branch of checkUpdate ends by posting message 0, either directly or through cacheAdImages,
 * and the handler stops the service when that message arrives.
 */
package com.cc.promote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cc.promote.utils.AppUtils;
import com.cc.promote.utils.NetworkUtil;
import com.cc.promote.utils.StorageChecker;
import com.cc.promote.utils.UpdateFetcher;
import com.cc.promote.utils.UrlHasher;

public class DownloadService extends Service {
    /**
     * Created on the thread that constructs the service, so worker threads can post message 0 here
     * and stopSelf runs on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==0){
                Log.e("checkUpdate","stop.....");
                stopSelf();
            }
        }
    };

    /**
     * Rewrites the three stored ad lists so their image fields hold absolute local paths; the
     * cache folder is created up front because every download writes into it.
     */
    public void cacheAdImages(final Context context){
        File tmpFolder=new File(AppUtils.getCacheFolder(context));
        if(!tmpFolder.exists()){
            tmpFolder.mkdirs();
        }
        Thread thr=new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    //download image ads
                    String ads=AppUtils.getImageAds(context);
                    // A null or empty stored value skips this section without saving anything.
                    if(ads!=null && !ads.equals("")){
                        JSONArray jsonAds=new JSONArray(ads);
                        // Only image ads whose image is on disk are kept; with three entries where
                        // the second download fails, the saved list has two entries.
                        JSONArray resultAds=new JSONArray();
                        for(int i=0;i<jsonAds.length();i++){
                            JSONObject jo=jsonAds.getJSONObject(i);
                            // The try block is per entry, so a missing imgurl or marketurl drops
                            // only that entry instead of ending the loop.
                            try{
                                String packName=jo.optString("package", "");
                                String imgUrl=jo.getString("imgurl");
                                // The file name is the hash of the URL, so the same URL always
                                // maps to the same file, and an existing file counts as cached
                                // without a new download.
                                String urlFileName=new UrlHasher().hash(imgUrl);
                                String cacheAdImgPath=AppUtils.getCacheFolder(context) + "/" + urlFileName;
                                File cacheAdImgFile = new File(cacheAdImgPath);
                                boolean downloadOK = false;
                                if (!cacheAdImgFile.exists()) {
                                    downloadOK = (downloadFile(imgUrl,cacheAdImgFile) != null);
                                } else {
                                    downloadOK = true;
                                }
                                if (downloadOK) {
                                    // A fresh object keeps only four fields, and showed is reset
                                    // to false each time the list is rebuilt.
                                    JSONObject tmpjo = new JSONObject();
                                    tmpjo.put("imgurl", cacheAdImgFile.getAbsolutePath());
                                    tmpjo.put("marketurl",jo.getString("marketurl"));
                                    tmpjo.put("showed",false);
                                    tmpjo.put("package",packName);
                                    resultAds.put(tmpjo);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }//end for
                        AppUtils.saveImageAds(context, resultAds.toString());
                    }
                    //download app icons
                    ads=AppUtils.getExitAds(context);
                    if(ads!=null && !ads.equals("")){
                        JSONArray jsonAds=new JSONArray(ads);
                        JSONArray resultAds=new JSONArray();
                        for(int i=0;i<jsonAds.length();i++){
                            JSONObject jo=jsonAds.getJSONObject(i);
                            try{
                                String imgUrl=jo.getString("app_icon");
                                String urlFileName=new UrlHasher().hash(imgUrl);
                                String cacheAdImgPath=AppUtils.getCacheFolder(context) + "/" + urlFileName;
                                File cacheAdImgFile = new File(cacheAdImgPath);
                                boolean downloadOK = false;
                                if (!cacheAdImgFile.exists()) {
                                    downloadOK = (downloadFile(imgUrl,cacheAdImgFile) != null);
                                } else {
                                    downloadOK = true;
                                }
                                if (downloadOK) {
                                    // Unlike image ads, the original exit-ad object is reused with
                                    // only app_icon replaced, so all its other fields pass through
                                    // unchanged.
                                    JSONObject tmpjo = jo;
                                    tmpjo.put("app_icon", cacheAdImgFile.getAbsolutePath());
                                    resultAds.put(tmpjo);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }//end for
                        AppUtils.saveExitAds(context, resultAds.toString());
                    }
                    //download specialApps
                    ads=AppUtils.getSelfAds(context);
                    // Self ads are edited in place and the whole array is saved, so an entry whose
                    // download fails stays in the list with its remote URL.
                    if(ads!=null && !ads.equals("")){
                        JSONArray jsonAds=new JSONArray(ads);
                        for(int i=0;i<jsonAds.length();i++){
                            JSONObject jo=jsonAds.getJSONObject(i);
                            String app_icon=jo.optString("app_icon","");
                            String app_cover=jo.optString("app_cover","");
                            String pkg=jo.optString("package","");
                            try{
                                // Icon and cover are in separate try blocks, so a failed icon does
                                // not stop the cover; both require a non-empty package.
                                if(!pkg.equals("") && !app_icon.equals("")){
                                    String urlFileName=new UrlHasher().hash(app_icon);
                                    String cacheAdImgPath=AppUtils.getCacheFolder(context) + "/" + urlFileName;
                                    File cacheAdImgFile = new File(cacheAdImgPath);
                                    boolean downloadOK = false;
                                    if (!cacheAdImgFile.exists()) {
                                        downloadOK = (downloadFile(app_icon,cacheAdImgFile) != null);
                                    } else {
                                        downloadOK = true;
                                    }
                                    if (downloadOK) {
                                        jo.put("app_icon", cacheAdImgFile.getAbsolutePath());
                                    }
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            try{
                                if(!pkg.equals("") && !app_cover.equals("")){
                                    String urlFileName=new UrlHasher().hash(app_cover);
                                    String cacheAdImgPath=AppUtils.getCacheFolder(context) + "/" + urlFileName;
                                    File cacheAdImgFile = new File(cacheAdImgPath);
                                    boolean downloadOK = false;
                                    if (!cacheAdImgFile.exists()) {
                                        downloadOK = (downloadFile(app_cover,cacheAdImgFile) != null);
                                    } else {
                                        downloadOK = true;
                                    }
                                    if (downloadOK) {
                                        jo.put("app_cover", cacheAdImgFile.getAbsolutePath());
                                    }
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }//end for
                        AppUtils.saveSelfAds(context, jsonAds.toString());
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally {
                    // Posted in finally so the service is stopped whether or not caching
                    // succeeded.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thr.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("checkUpdate","start.....");
        checkUpdate(this);
    }

    /**
     * synchronized only covers creating and starting the thread; the network and storage work runs
     * afterwards without holding the lock.
     */
    public synchronized void checkUpdate(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(NetworkUtil.isNetworkAvailable(context)){
                        // The check time is recorded before the fetch, so it is stored even if the
                        // fetch or parsing then fails.
                        AppUtils.recordUpdateCheck(context);
                        //request update
                        UpdateFetcher updateFetcher=new UpdateFetcher(context);
                        String strUpdate=updateFetcher.fetch();
                        // An empty response or an empty JSON array means there is nothing to
                        // apply; a null result would throw NullPointerException here and reach the
                        // catch below, which also stops the service.
                        if(strUpdate.equals("") || strUpdate.equals("[]")){
                            handler.sendEmptyMessage(0);
                            return ;
                        }
                        JSONObject joUpdate=new JSONObject(strUpdate);
                        int versionCode=joUpdate.optInt("version");
                        // An update whose version is below the stored one is ignored, while an
                        // equal version is applied again; optInt gives 0 when version is absent.
                        if(versionCode<AppUtils.getVersion(context)){
                            handler.sendEmptyMessage(0);
                            return ;
                        }
                        //save version
                        AppUtils.saveVersion(context, joUpdate.optInt("version"));
                        //set status
                        AppUtils.saveShowStatus(context, joUpdate.optInt("show"));
                        // Missing fields fall back to defaults: 5 for update_interval, 2 for
                        // ad_type, 0 for show, and empty strings for the URLs and ad lists.
                        AppUtils.saveUpdateInterval(context, joUpdate.optInt("update_interval", 5));
                        //save more app address
                        AppUtils.saveMoreAppUrl(context, joUpdate.optString("moreapp",""));
                        //save img ad
                        AppUtils.saveImageAds(context, joUpdate.optString("imgad", ""));
                        //save text ad
                        AppUtils.saveTextAds(context, joUpdate.optString("textad", ""));
                        //save closer ad
                        AppUtils.saveExitAds(context, joUpdate.optString("exitad", ""));
                        //save update address
                        AppUtils.saveUpdateUrl(context, joUpdate.optString("update",""));
                        //save ads_type
                        AppUtils.saveAdType(context, joUpdate.optInt("ad_type", 2));
                        //save specialApps
                        AppUtils.saveSelfAds(context, joUpdate.optString("self_ads",""));
                        //save extends_data
                        AppUtils.saveExtendsData(context, joUpdate.optString("extends_data",""));
                        //check ad pics if cache folder has enough space
                        StorageChecker mStorageChecker=new StorageChecker();
                        // Images are cached only when the free space reported for the cache folder
                        // is above 20; in that case cacheAdImages posts the stop message itself
                        // when its thread finishes.
                        if(mStorageChecker.getFreeSpace(AppUtils.getCacheFolder(context))>20){
                            //download ad pics
                            cacheAdImages(context);
                        }else{
                            handler.sendEmptyMessage(0);
                        }
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }catch(Exception ex){
                    // Error is caught as well, so failures such as running out of memory still
                    // stop the service.
                    handler.sendEmptyMessage(0);
                    ex.printStackTrace();
                }catch(Error err){
                    handler.sendEmptyMessage(0);
                    err.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the absolute path of destFile after a complete HTTP 200 download, or null for any
     * other status or failure; callers here only test for non-null.
     */
    private String downloadFile(String url,File destFile){
        HttpURLConnection con=null;
        InputStream fis=null;
        FileOutputStream fos=null;
        try{
            con =(HttpURLConnection)new URL(url).openConnection();
            // Connect and read timeouts of 30 seconds each limit how long one image can block the
            // worker thread.
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            Log.e("image url",responseCode+"/"+url);
            // A non-200 response returns before anything is written to the file.
            if(responseCode != HttpURLConnection.HTTP_OK){
                return null;
            }

            if(!destFile.exists() || destFile.length()==0){
                destFile.createNewFile();
            }
            fis = con.getInputStream();
            // FileOutputStream truncates any existing content, so the copy always starts from an
            // empty file.
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((count = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            return destFile.getAbsolutePath();
        }catch(Error err){
            err.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            // Streams and the connection are released on every exit, including the early non-200
            // return.
            try{
                if (fos != null) {
                    fos.close();
                }
            }catch(IOException iOex){
                iOex.printStackTrace();
            }
            try{
                if (fis != null) {
                    fis.close();
                }
            }catch(IOException concloseex){
                concloseex.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // download failed: remove the partial file
        try{
            // Reached only after an exception, since both the success path and the non-200 path
            // return inside try; deleting the file stops a partial image from later counting as
            // cached in the exists check.
            if(destFile.exists()){
                destFile.delete();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return null;
    }
}
