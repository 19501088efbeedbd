/*
 * Runs SmartService with the restart action from a repeating wake-up alarm, first two seconds
 * after scheduling and then every five minutes. Before setting that alarm, scheduleRestart cancels
 * a separate alarm aimed at BlankActivity. cancelRestart builds a PendingIntent with the same
 * component, action and request code so that AlarmManager matches it and removes the repeating
 * alarm.
 */
package app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavalio.powerapp.farfawnet.BlankActivity;
import com.quavalio.powerapp.farfawnet.smart.SmartService;

import java.util.Calendar;

public class AlarmScheduler {
  /**
   * 5 * 60000 ms gives 300000 ms, a five-minute repeat.
   */
  private static final long RESTART_INTERVAL = 5 * 60000;
  public static void scheduleRestart(Context context) {
    Calendar cal = Calendar.getInstance();
    Intent intent;
    cal.setTimeInMillis(System.currentTimeMillis());
    // The first trigger falls two seconds after the call, taken from the wall clock because the
    // alarm type below is RTC.
    cal.add(Calendar.SECOND, 2);
    //cancel blank alarm
    cancelBlankAlarm(context);
    intent = new Intent(context, SmartService.class);
    intent.setAction("ACTION.RESTART.Smart");
    PendingIntent pendingIntent;
    // Request code 14 and the restart action must stay equal to those in cancelRestart;
    // AlarmManager.cancel only removes an alarm whose PendingIntent matches on these.
    pendingIntent = PendingIntent.getService(context, 14, intent, PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // An alarm set again with an equal PendingIntent replaces the earlier one, so repeated calls
    // do not stack alarms; RTC_WAKEUP wakes the device when it fires.
    am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), RESTART_INTERVAL, pendingIntent);
  }
  private static void cancelBlankAlarm(Context context) {
    Intent intent;
    PendingIntent pendingIntent;
    intent = new Intent(context, BlankActivity.class);
    // The BlankActivity alarm is matched by request code 16 and its intent; if none is set, cancel
    // does nothing.
    pendingIntent = PendingIntent.getActivity(context, 16, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am =
        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingIntent);
  }

  public static void cancelRestart(Context context){
    Intent intent;
    intent = new Intent(context, SmartService.class);
    intent.setAction("ACTION.RESTART.Smart");
    PendingIntent pendingIntent;
    pendingIntent = PendingIntent.getService(context, 14, intent, PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am =
        (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingIntent);
  }
}
