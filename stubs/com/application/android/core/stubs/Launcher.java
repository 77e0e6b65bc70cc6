package com.application.android.core.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the Android host's part of the start (the launcher that opens the app).
 * "Starts the app" under Robolectric: mvn -q test -Dtest=Launcher
 * Resolves the manifest's MAIN/LAUNCHER activity (or -Dlauncher.activity=fully.qualified.Name), runs it
 * through setup(), lets loaders finish, prints the visible texts of its window and writes a PNG of it
 * (-Dlauncher.png=path, default target/launcher.png). Not matched by surefire's default includes, so a
 * plain mvn test does not run it.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Launcher {
	/**
	 * The process start as Android does it: the manifest's content providers are created before
	 * any activity (Robolectric would create them only on first use).
	 */
	public static void startProcess(Context app) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo provider : info.providers)
			app.getContentResolver().acquireContentProviderClient(provider.authority).close();
	}

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// By now the Application has already been created, so the providers are created after
		// Application.onCreate. Android creates a process's providers before it calls
		// Application.onCreate.
		startProcess(app);
		String name = System.getProperty( "launcher.activity" );
		Intent intent = name == null || name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() )
				: new Intent().setClassName( app, name );
		Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		Activity activity = Robolectric.buildActivity( type, intent ).setup().get();
		// On a device the main looper keeps running. Here the window is read after 50 rounds of 20
		// ms looper time and 10 ms sleep, so work still pending after that is not shown.
		for ( int i = 0; i < 50; i++ ) { // posted work, frames, and loaders on background threads
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 20 ) );
			Thread.sleep( 10 );
		}
		View root = activity.getWindow().getDecorView();
		System.out.println( "== " + type.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")" );
		print( root, "" );
		File png = new File( System.getProperty( "launcher.png", "target/launcher.png" ) );
		Bitmap bitmap = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		FileOutputStream out = new FileOutputStream( png );
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		out.close();
		System.out.println( "== screenshot " + png.getAbsolutePath() + " (" + png.length() + " bytes)" );
	}

	private static void print( View v, String indent ) {
		if ( v.getVisibility() != View.VISIBLE )
			return;
		if ( v instanceof TextView ) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? "\"" + t.getText() + "\"" : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : null;
			if ( text != null )
				System.out.println( indent + v.getClass().getSimpleName() + idName( v ) + ": " + text );
		}
		if ( v instanceof ViewGroup )
			for ( int i = 0; i < ( (ViewGroup) v ).getChildCount(); i++ )
				print( ( (ViewGroup) v ).getChildAt( i ), indent + "  " );
	}

	private static String idName( View v ) {
		try {
			if ( v.getId() == View.NO_ID )
				return "";
			String pkg = v.getResources().getResourcePackageName( v.getId() );
			return "#" + ( "android".equals( pkg ) ? "android:" : "" ) + v.getResources().getResourceEntryName( v.getId() );
		} catch ( RuntimeException e ) {
			return "#0x" + Integer.toHexString( v.getId() );
		}
	}
}
