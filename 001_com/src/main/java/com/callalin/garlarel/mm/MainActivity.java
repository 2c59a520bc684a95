/*
 * Unity player activity that sets up picture-in-picture and passes activity events on to the
 * NPAccount SDK. On start, on TogglePip and on orientation changes it rebuilds the PiP parameters.
 * These are applied only on SDK 34 or later, on devices that have the PiP feature, and when the
 * PiP app op is allowed. Auto-enter is turned off when a DoNotUsePip.txt file exists in the app's
 * internal or external files folder. While in PiP, the Unity player is resumed on pause so it
 * keeps rendering, and back presses are ignored.
 */
package com.callalin.garlarel.mm;

import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Rational;

import java.io.File;

import kr.co.callalin.npaccount.NPAccount;

public class MainActivity extends com.garlarel.mm.MMUnityPlayerActivity {
    /**
     * Rebuilt on every parameter update; it stays null until all PiP checks pass for the first
     * time.
     */
    private PictureInPictureParams.Builder pipParamBuilder;
    /**
     * Last orientation passed to the parameter setter. It is recorded even when PiP ends up not
     * being set, and is 0 until onStart runs.
     */
    private int currentOrientation;

    @Override
    protected void onStart() {
        super.onStart();
        setPipParamsWithoutOrientationChangeCheck(getResources().getConfiguration().orientation);
    }

    /**
     * Re-applies the PiP parameters for the current orientation, skipping the orientation-change
     * check.
     */
    public void TogglePip(boolean enable) {
        setPipParamsWithoutOrientationChangeCheck(getResources().getConfiguration().orientation);
    }
   
    // DoNotUsePip.txt 파일이 생성되어야 PiP를 사용하지 않도록 할 수 있음
    private boolean IsPipAllowedInGameOption() {
        // DoNotUsePip.txt 파일이 내부 또는 외부 files 폴더에 있으면 PiP 비활성화
        File internalFilesDir = getApplicationContext().getFilesDir();
        // The file in either the internal or the external folder is enough to turn off auto-enter.
        File doNotUsePipFile = new File(internalFilesDir, "DoNotUsePip.txt");

        if (doNotUsePipFile.exists()) {
            return false; // 내부 디렉토리에서 파일을 발견한 경우
        }

        File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
        File externalDoNotUsePipFile = new File(externalFilesDir, "DoNotUsePip.txt");

        if (externalDoNotUsePipFile.exists()) {
            return false; // 외부 디렉토리에서 파일을 발견한 경우
        }

        return true; // 파일이 발견되지 않은 경우, PiP 허용
    }
	
	/**
	 * This SDK 34 check also covers setAutoEnterEnabled, which needs SDK 31 or later.
	 */
	private boolean IsPipSupportedOsVersion() {
        // Android SDK 34 이상에서만 PiP 파라미터 설정
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ;
    }

	private boolean IsPipSupportedSystem() {
        // Android SDK 24 이상에서만 PiP 지원
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            System.out.println("FEATURE_PICTURE_IN_PICTURE Not Supported by SDK Version !!!!");
            return false;
        }

        try {
            PackageManager pm = getPackageManager();
            // Any exception from the PackageManager check is treated as "not supported".
            return pm.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } catch (Exception e) {
            System.out.println("PackageManager Exception: " + e.getMessage());
            return false;
        }
    }
	
	private boolean HasPipPermission() {
        // 1. OS 버전이 Android SDK 26 이상인지 확인
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            System.out.println("AppOpsManager NOT supported OS Version");
            return false;
        }

        try {
            // 2. AppOpsManager 가져오기
        	
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            // checkOpNoThrow returns a mode instead of throwing, and any mode other than
            // MODE_ALLOWED counts as no permission.
            int mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(),
                packageName);

            // 3. PiP 권한 상태 확인
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // 4. 예외 처리 및 기본값 반환
            System.out.println("AppOpsManager Exception: " + e.getMessage());
            return false;
        }
    }

    private void setPipParamsWithOrientationChangeCheck( int newOrientation) {
        // Skips the rebuild when the orientation is unchanged, for example when the configuration
        // changes only in screen size.
        if (currentOrientation == newOrientation) {
            return;
        }
        
        setPipParamsWithoutOrientationChangeCheck(newOrientation);
    }

    private void setPipParamsWithoutOrientationChangeCheck(int newOrientation) {
       // The orientation is saved before the checks, so later change checks compare against it
       // even when PiP is unsupported.
       currentOrientation = newOrientation;
        if (IsPipSupportedOsVersion() == false) {
            return;
        }
        else if (IsPipSupportedSystem() == false) {
            System.out.println("setPipParams: PIP NOT Supproted DEVICE !!!");
            return;
        }
        else if( HasPipPermission() == false )
        {
            return;
        }

        if (IsPipAllowedInGameOption() == true) {
            pipParamBuilder = new PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(true);

            // Landscape uses a 3:2 ratio and portrait uses 2:3. Any other orientation value leaves
            // the ratio unset.
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            	pipParamBuilder.setAspectRatio(new Rational(3, 2));
            } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                pipParamBuilder.setAspectRatio(new Rational(2, 3));
            }
        } else {
            pipParamBuilder = new PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(false);
        }

        // Exceptions are printed and swallowed, so the lifecycle callback that called this still
        // completes.
        try {
            setPictureInPictureParams(pipParamBuilder.build());
        } catch (Exception e) {
            System.out.println("setPictureInPictureParams Exception: " + e.getMessage());
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // UnityPlayer의 렌더링 루프를 시작하여 PiP 상태에서도 업데이트

        if (isInPictureInPictureMode()) {
            // Resuming here keeps the Unity player rendering while the activity is paused in the
            // PiP window.
            mUnityPlayer.resume();
            System.out.println("onPause: mUnityPlayer.resume");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setPipParamsWithOrientationChangeCheck(newConfig.orientation);
    }
    
    /**
     * Left empty so the back key neither finishes the activity nor reaches the superclass.
     */
    @Override
    public void onBackPressed() {
        // nothing to do here
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NPAccount.getInstance(this).onNewIntent(intent);
		// Called after NPAccount has handled the intent, so later getIntent calls return this new
		// intent.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go only to NPAccount; the superclass is not called.
		NPAccount.getInstance(this).onRequestPermissionsResult(this,requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Billing is disposed after the superclass teardown has run.
		NPAccount.getInstance(this).billingDispose();
	}
    
}
