package com.kakao.inter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the daily notification scheduled by KakaoInterface.Init. Like AlarmRecever, it posts from
 * the receiving context and a tap opens the game's launch activity.
 */
public class AlarmRecever1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String PACKAGE_NAME = context.getPackageName();
        int resID = context.getResources().getIdentifier("gcm_game_icon", "drawable", PACKAGE_NAME);
        // Must differ from AlarmRecever's 1000, or a daily post would replace the weekly one still
        // on screen.
        int NOTIFICATION_ID = 1001;
        PendingIntent pintent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME), 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(resID)
                        .setContentTitle("TECHNIKA Q")
                        .setContentText("오늘자 토탈랭킹이 갱신되었어요! 내 순위는 지금 몇 등?! 확인해 볼까요~");

         // 알림의 제목, 상태 표시줄에 표시될 텍스트
        mBuilder.setTicker("TECHNIKA Q");

        // 알림이 생성된 시간, 데이터 설정
        mBuilder.setWhen(System.currentTimeMillis());

        // 알림이 선택되면 실행될 인텐트 설정
        mBuilder.setContentIntent(pintent);
        // 알림이 선택되면 alert 삭제
        mBuilder.setAutoCancel(true);

        // Opaque green in ARGB, which tells this alarm apart from AlarmRecever's red.
        mBuilder.setLights(Color.GREEN, 1000, 1000); // LED 색, 반짝이는 시간, 꺼지는 시간 설정

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
