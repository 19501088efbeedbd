/*
 * Turns a location-based PushData into a stored message and, when the user allows it, a system
 * notification. showNotification drops incomplete or flagged pushes, then asks
 * shouldSendOfflinePush whether the current time falls inside the push's window and no push has
 * been shown yet today. Accepted pushes are saved to PushDatabase and MessageStore. The image is
 * fetched on a BitmapDownloader thread, and the notification is built in its callback on that same
 * thread. The fixed id 100 means each notification replaces the previous one.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import app.common.AppUtils;
import app.common.PrefStore;

import com.quavalio.powerapp.farfawnet.NotificationReceiveActivity;
import com.quavalio.powerapp.farfawnet.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.core.app.NotificationCompat;
import data.MessageRecord;
import data.MessageStore;
import data.PushDatabase;

public class NotificationHelper {

    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {

        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Both HH:mm strings and the current time parse to that time of day on the same epoch day, so
     * only the clock matters. The checks are strict: with 09:00 to 18:00, a now of 09:00 returns
     * false and 09:01 returns true. A window such as 22:00 to 02:00 can never match.
     */
    public boolean shouldSendOfflinePush(String start_time, String end_time){

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");

        Date sysDateTime = new Date(System.currentTimeMillis());

        String curTime = sdfTime.format(sysDateTime);
        try {
            Date start = sdfTime.parse(start_time);
            Date end = sdfTime.parse(end_time);
            Date now = sdfTime.parse(curTime);

            if(now.after(start) && now.before(end)){

                PrefStore store = new PrefStore(context);
                // The literal pattern text is the default and marks that nothing has been recorded
                // yet.
                String last_received_date = store.getString("PREF_OFFLINE_PUSH_RECEIVED_TIME", "yyyy-MM-dd");
                
                // Formatting and then parsing again drops the time, leaving today at midnight for
                // a day-only comparison.
                Date _today = sdfYMD.parse(sdfYMD.format(sysDateTime));

                if(last_received_date.equals("yyyy-MM-dd")) {

                    // Recording today before returning true makes any later call on the same day
                    // return false.
                    store.putString("PREF_OFFLINE_PUSH_RECEIVED_TIME", sdfYMD.format(_today));

                    return true;
                }else{
                    Date last_date = sdfYMD.parse(last_received_date);
                    if(_today.after(last_date)){

                        store.putString("PREF_OFFLINE_PUSH_RECEIVED_TIME", sdfYMD.format(_today));

                        return true;
                    }
                }
            }
        } catch (ParseException e) {
            // Badly formed times end up at the false return below.
            e.printStackTrace();
        }
        return false;
    }

    public void showNotification(final PushData pushData) {
        
        if(pushData == null || pushData.shopName == null)
            return;

        // A coordinate of exactly 0 counts as missing.
        if(pushData.latitude == 0 || pushData.longitude == 0)
            return;

        if(pushData.startTime == null || pushData.endTime == null)
            return;

        if(pushData.title == null || pushData.content == null)
            return;

        if(pushData.useFlag == null || pushData.useFlag.equals("N"))
            return;

        if(pushData.sentFlag == null || pushData.sentFlag.equals("Y"))
            return;

        // Called after the other filters, so only a push that passed them all uses up today's
        // slot.
        if(!shouldSendOfflinePush(pushData.startTime, pushData.endTime))
            return;

        AppUtils.incrementBadgeCount(context);
        // SimpleDateFormat abbreviates the year only for exactly two letters, so three letters
        // still print the full year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());

        final String DATE_TIME = sdf.format(date);
        final String shopName = pushData.shopName;
        final String image_url = pushData.imageUrl;
        final String mobile_link = pushData.mobileLink;
        // The shop name fills the placeholder in both title and content.
        final String title = pushData.title.replace("[OFFLINE_SHOPNAME]", shopName);
        final String content = pushData.content.replace("[OFFLINE_SHOPNAME]", shopName);
        final double lat = pushData.latitude;
        final double lng = pushData.longitude;

        /*
         * DB 에 데이터를 저장
         */
        PushDatabase pushDatabase = new PushDatabase(context);
        pushDatabase.open();
        // The returned row id becomes the key of the MessageRecord saved next.
        long PUSH_ID = pushDatabase.insertMessage(content, title, image_url, DATE_TIME, "location", mobile_link, null, "Y", "N");
        pushDatabase.close();

        MessageRecord record = new MessageRecord.MessageRecordBuilder(PUSH_ID, lat, lng).setName(shopName).setLink(mobile_link).setImageUrl(image_url).build();
        MessageStore store = new MessageStore(context);
        store.open();
        store.insert(record);
        store.close();

        PrefStore prefStore = new PrefStore(context);
        String locationChecked = prefStore.getString("PREF_LOCATION_VALUE", "N");
        // With the default "N", the message is saved but no notification is shown.
        if (locationChecked.equals("N")) {
            return;
        }

        // A null or unreachable image_url still reaches the callback, with a null bitmap.
        BitmapDownloader bitmapDownloader = new BitmapDownloader(image_url);
        bitmapDownloader.setListener(new BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                int icon_id = 0;
                Intent pushReceiveIntent;

                pushReceiveIntent = new Intent(context, NotificationReceiveActivity.class);
                pushReceiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushReceiveIntent.putExtra("push_key", "location");

                pushReceiveIntent.setAction(context.getPackageName() + ".noti.RECEIVED");

                // Reusing id 100 replaces any notification this code showed earlier.
                int noti_id = 100;

                // The channel is created only if it is missing, so its importance and vibration
                // are fixed when it is first created.
                final String CHANNEL_ID = context.getString(R.string.app_name) + "_1";

                icon_id= context.getResources().getIdentifier("ic_launcher", "drawable",   context.getPackageName());

                String NotificationTitle = title;
                String NotificationMsg = content;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    CharSequence CHANNEL_NAME = context.getString(R.string.app_name);
                    String CHANNEL_DESCRIPTION = context.getString(R.string.app_name);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent
                    // for this intent, so only the newest notification's tap target stays valid.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushReceiveIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {


                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                        mChannel.setDescription(CHANNEL_DESCRIPTION);
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{100, 1000});
                        mNotificationManager.createNotificationChannel(mChannel);
                    }

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    mBuilder.setContentTitle(NotificationTitle)
                            .setSmallIcon(R.drawable.noti_bell)
                            .setContentText(NotificationMsg)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setTicker(NotificationMsg)
                            .setVibrate(new long[]{100, 1000});

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher);


                        mBuilder.setSmallIcon(R.drawable.noti_bell);
                        mBuilder.setLargeIcon(icon);
                        mBuilder.setColor(Color.parseColor("#7A7A7A"));
                    }

                    // Without a bitmap, the notification shows only title and text.
                    if (bitmap != null) {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                        bigStyle.setBigContentTitle(NotificationTitle);
                        bigStyle.setSummaryText(NotificationMsg);
                        bigStyle.bigPicture(bitmap);
                        mBuilder.setStyle(bigStyle);
                    }


                    mNotificationManager.notify(noti_id, mBuilder.build());
                } else {
                    // This path is for systems before channels. Priority and default vibration set
                    // here decide how prominently it appears.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(icon_id)
                            .setTicker(NotificationMsg)
                            .setContentTitle(NotificationTitle)
                            .setContentText(NotificationMsg).setAutoCancel(true);

                    if (bitmap != null) {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle(mBuilder);
                        bigStyle.setBigContentTitle(NotificationTitle);
                        bigStyle.setSummaryText(NotificationMsg);
                        bigStyle.bigPicture(bitmap);
                        mBuilder.setStyle(bigStyle);
                    }

                    PendingIntent contentIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(context, 0, pushReceiveIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        contentIntent = PendingIntent.getActivity(context, 0, pushReceiveIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                    mBuilder.setContentIntent(contentIntent);

                    // This uses the manager obtained in the constructor rather than fetching a new
                    // one.
                    notificationManager.notify(noti_id, mBuilder.build());
                }
            }
        });

        bitmapDownloader.start();
    }

    private interface BitmapCallback {

        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Downloads one image off the main thread and hands the result, possibly null, to its
     * listener.
     */
    private class BitmapDownloader extends Thread {

        private String url;
        private Bitmap bitmap;
        private BitmapCallback listener;

        public BitmapDownloader(String url) {

            this.url = url;
        }

        public void setListener(BitmapCallback listener) {

            this.listener = listener;
        }

        @Override
        public void run() {

            try {
                URL u = new URL(this.url);
                // The cast assumes an http or https URL.
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream yields null when the data is not a decodable image.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } catch (IOException e) {
                // Network errors and a malformed or null URL end up here, and bitmap stays null.
                e.printStackTrace();
            }

            // The callback runs whether or not the download succeeded.
            if (this.listener != null) {
                this.listener.onBitmapLoaded(bitmap);
            }
        }
    }
}
