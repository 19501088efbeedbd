/*
 * Shows a network error screen whose retry button simply closes the activity, returning to
 * whatever started it. Opening and closing both run without a transition animation.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class NetworkErrorActivity extends Activity {

        @Override
        public void finish() {
                super.finish();
                // Zero animation resources turn off the closing transition, and it must be called
                // after super.finish().
                overridePendingTransition(0, 0);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Turns off the opening transition as well.
                overridePendingTransition(0, 0);

                // 액티비티에서 사용할 레이아웃을 선택합니다.
                setContentView(R.layout.activity_networkerror);

                // Retry does no network check itself; it only calls finish().
                Button button =  findViewById(R.id.activityNetworkError_btnRetry);
                button.setOnClickListener(new Button.OnClickListener(){

                        // Button이 클릭될 때 자동으로 호출되는 callback method
                        @Override
                        public void onClick(View v) {

                                // 네트워크 복구 창 닫기
                                finish();
                        }
                });

        }

}
