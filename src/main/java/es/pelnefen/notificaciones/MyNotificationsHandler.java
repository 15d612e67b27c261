/*
 * Turns an incoming push message into a system notification, but only when the local configuration
 * read through DatosAdapter has push notifications enabled. onReceive stores the context in ctx
 * and passes the bundle's "message" text to sendNotification. That method opens the database,
 * checks the setting and, if it is on, builds a notification whose tap opens CatalogoActivity.
 * Exceptions on this path are logged rather than thrown, and the database is closed in every case.
 */
package es.pelnefen.notificaciones;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import es.pelnefen.CatalogoActivity;
import es.pelnefen.FIAA.R;
import es.pelnefen.db.DatosAdapter;

import org.apache.cordova.LOG;

public class MyNotificationsHandler extends NotificationsHandler 
{
    private static String TAG = "MyNotificationsHandler";
    NotificationCompat.Builder builder;
    Context ctx;

	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Bundle bundle) 
    {
        // ctx must be set before sendNotification runs, because the intent, system service and
        // builder there read ctx rather than the context parameter.
        ctx = context;
        // A bundle without a "message" key yields null, and that null becomes the notification
        // text.
        String nhMessage = bundle.getString("message");
        
        sendNotification(nhMessage, context);
        
        if(CatalogoActivity.isVisible){
        	
        }
    }
    
    private void sendNotification(String msg, Context context) {
    	
        DatosAdapter db = new DatosAdapter(context);
        
    	try { 
    		db.open();
    		String registro = db.getConfigurationPushNotifications();
    		
    		// Only the stored value "1" enables the notification, and any other value, including
    		// empty, skips it. A null value throws here and is handled by the catch below.
    		if (!registro.isEmpty() && registro.equals("1")) 
    		{
		        Intent intent = new Intent(ctx, CatalogoActivity.class);
		        // If CatalogoActivity is already in the task, the activities above it are cleared
		        // when the notification is tapped.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,  PendingIntent.FLAG_ONE_SHOT);
		        
		        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        
		        NotificationCompat.Builder mBuilder =
		                new NotificationCompat.Builder(ctx)
		                .setSmallIcon(R.drawable.icon)
		                .setContentTitle(context.getResources().getString(R.string.app_name))
		                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)) 
		                .setSound(defaultSoundUri)
		                .setContentText(msg);
		        mBuilder.setAutoCancel(true);
		        
		        mBuilder.setContentIntent(contentIntent);
		        // Every call uses the fixed NOTIFICATION_ID, so a new message replaces the
		        // previous notification instead of adding another one.
		        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    		}
        } 
	    catch(Exception e) {
	         LOG.e(TAG, "Error al mostrar la notificacion: " + Log.getStackTraceString(e));
	    } 
	    finally {
	         // Runs even when open or the configuration query fails.
	         db.close();
	    }
    }


}
