/*
 * Hosts the Kakao login started by KakaoInterface.Login. It takes the client created by
 * KakaoInterface.Init_, starts login on itself, and finishes once a result arrives. Success
 * continues with LocalUser, which later reports LoginOK or LoginFailed; failure sends LoginFailed
 * directly.
 */
package com.kakao.inter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    private Kakao kakao;
    private KakaoResponseHandler kakaoResponseHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kakao = KakaoInterface.getInstance().GetKakao();
        kakaoResponseHandler = new KakaoResponseHandler(getApplicationContext()) {

            @Override
            public void onComplete(int i, int i2, JSONObject jsonObject) {
                KakaoInterface.getInstance().LocalUser();
                LoginActivity.this.finish();
            }

            @Override
            public void onError(int i, int i2, JSONObject jsonObject) {
                UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
                LoginActivity.this.finish();
            }
        };
        kakao.login(this, kakaoResponseHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler built in onCreate also receives the result returned to this activity, and
        // the activity finishes right after handing it over.
        kakao.onActivityResult(requestCode, resultCode, data, this, kakaoResponseHandler);
        finish();
    }
}
