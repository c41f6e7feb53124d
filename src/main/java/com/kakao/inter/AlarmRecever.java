package com.kakao.inter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the weekly notification scheduled by KakaoInterface.Init, from the receiving context, so it
 * posts while the game is closed too; a tap opens the game's launch activity.
 */
public class AlarmRecever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String PACKAGE_NAME = context.getPackageName();
        int resID = context.getResources().getIdentifier("gcm_game_icon", "drawable", PACKAGE_NAME);

        // Differs from AlarmRecever1's 1001, so each alarm replaces only its own earlier
        // notification.
        int NOTIFICATION_ID = 1000;
        PendingIntent pintent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME), 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(resID)
                        .setContentTitle("TECHNIKA Q")
                        .setContentText("친구 랭킹이 초기화 되었습니다. 새로운 마음으로 다시 도전해 보세요!");

         // 알림의 제목, 상태 표시줄에 표시될 텍스트
        mBuilder.setTicker("TECHNIKA Q");

        // 알림이 생성된 시간, 데이터 설정
        mBuilder.setWhen(System.currentTimeMillis());

        // 알림이 선택되면 실행될 인텐트 설정
        mBuilder.setContentIntent(pintent);
        // 알림이 선택되면 alert 삭제
        mBuilder.setAutoCancel(true);

        // Opaque red in ARGB. AlarmRecever1 uses green, so the two alarms show different LEDs.
        mBuilder.setLights(Color.RED, 1000, 1000); // LED 색, 반짝이는 시간, 꺼지는 시간 설정

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
