/*
 * Gathers stateless static helpers, each in its own nested class, that wrap Android platform calls
 * for services, the action bar, screen brightness, cameras, video recording and media thumbnails.
 * The camcorder helpers come in parallel sets. One applies a chosen CamcorderProfile to a
 * MediaRecorder. Another copies that same profile's frame size into a VideoRecSize. The
 * file-extension helpers derive the ".mp4" or ".3gp" suffix from the same profile choice. Several
 * wrappers parse Build.VERSION.SDK and fall back to single-camera calls below Gingerbread, and the
 * thumbnail helpers look a file path up in MediaStore and then scale the stored thumbnail.
 */
package com.fentetor.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

/**
 * Lint's new-API check is silenced for the whole class, so calls above the app's minimum level are
 * not flagged here. The only run-time version guards are the Gingerbread tests on
 * Build.VERSION.SDK further down.
 */
@SuppressLint("NewApi")
public class StaticWraps
{
	/**
	 * Edge length in pixels of a square micro thumbnail; the width constant below reuses it.
	 */
	public static final int MICRO_HEIGHT = 96;
	public static final int MICRO_WIDTH = MICRO_HEIGHT;
	/**
	 * Mini thumbnails are 512 wide by 384 high. The height is also the reference size in the
	 * inSampleSize sums of the thumbnail helpers.
	 */
	public static final int MINI_HEIGHT = 384;
	public static final int MINI_WIDTH = 512;
	private static final boolean USE_MICRO_KIND = false;

	/**
	 * Passes the id and notification unchanged to the given Service.
	 */
	public static class ServiceWrap
	{
		public static void startForeground(final Service serv, final int id, final Notification notification)
		{
			serv.startForeground(id, notification);
		}

		public static void stopForeground(final Service serv, final boolean removeNotification)
		{
			serv.stopForeground(removeNotification);
		}
	}

	public static class ExternalStoragePublicDirectoryWrap
	{
		/**
		 * Returns the shared DCIM directory on external storage; the platform does not create it,
		 * so it may not exist yet.
		 */
		public static File getDirectoryDCIM()
		{
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}
	}

	/**
	 * Each call goes through Activity.getActionBar, which returns null when the activity has no
	 * action bar, so the activity must have one.
	 */
	public static class ActionBarWrap
	{
		public static void setTitle(final Activity act, final String title)
		{
			act.getActionBar().setTitle(title);
		}

		public static void setTitle(final Activity act, final SpannableString title)
		{
			act.getActionBar().setTitle(title);
		}

		public static void hideTitle(final Activity act)
		{
			act.getActionBar().setDisplayShowTitleEnabled(false);
		}

		/**
		 * The item shows in the action bar only when there is room; otherwise it stays in the
		 * overflow menu.
		 */
		public static void setShowAsActionIfRoom(final MenuItem item)
		{
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		public static void invalidateOptionsMenu(final Activity act)
		{
			act.invalidateOptionsMenu();
		}
	}

	/**
	 * Gives the file extension a camera's recording would have at a named quality, using the same
	 * profile choice as CamcorderProfileAPI11Wrap.
	 */
	public static class GetFileExtAPI11Wrap
	{
		/**
		 * MPEG_4 gives ".mp4"; THREE_GPP and every other output format fall into the default and
		 * give ".3gp".
		 */
		private static String getExt(final int fileFormat)
		{
			String mFileExt;
			switch (fileFormat)
			{
				case MediaRecorder.OutputFormat.MPEG_4:
					mFileExt = ".mp4";
				break;
				case MediaRecorder.OutputFormat.THREE_GPP:
				default:
					mFileExt = ".3gp";
				break;
			}
			return mFileExt;
		}

		public static String getQCIFQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			// hasProfile decides whether this camera has the exact size. QCIF and CIF fall back to
			// QUALITY_LOW, while the 480p, 720p and 1080p variants below fall back to QUALITY_HIGH
			// instead.
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_QCIF))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_QCIF);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
			return getExt(profile.fileFormat);
		}

		public static String getCIFQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_CIF))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_CIF);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
			return getExt(profile.fileFormat);
		}

		public static String get480pQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return getExt(profile.fileFormat);
		}

		public static String get720pQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return getExt(profile.fileFormat);
		}

		public static String get1080pQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_1080P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return getExt(profile.fileFormat);
		}
	}

	/**
	 * Extension lookup for the generic low and high qualities, usable on devices older than
	 * Gingerbread.
	 */
	public static class GetFileExtWrap
	{
		private static String getExt(final int fileFormat)
		{
			String mFileExt;
			switch (fileFormat)
			{
				case MediaRecorder.OutputFormat.MPEG_4:
					mFileExt = ".mp4";
				break;
				case MediaRecorder.OutputFormat.THREE_GPP:
				default:
					mFileExt = ".3gp";
				break;
			}
			return mFileExt;
		}

		public static String getHighQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			// The SDK string is parsed as a number. Below Gingerbread the camera id is ignored and
			// the one-argument get reads the default camera's profile; from Gingerbread on, the
			// per-camera lookup is used.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			else
				profile = CamcorderProfileGetWrap.getProfile(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return getExt(profile.fileFormat);
		}

		public static String getLowQualityFileExt(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			else
				profile = CamcorderProfileGetWrap.getProfile(mCameraId, CamcorderProfile.QUALITY_LOW);
			return getExt(profile.fileFormat);
		}
	}

	/**
	 * Picks profiles with the same fallback rules as GetFileExtAPI11Wrap, so the extension
	 * reported there matches the profile set here for the same camera and quality.
	 */
	public static class CamcorderProfileAPI11Wrap
	{
		private static CamcorderProfile getQCIFQuality(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_QCIF))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_QCIF);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
			return profile;
		}

		private static CamcorderProfile getCIFQuality(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_CIF))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_CIF);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
			return profile;
		}

		private static CamcorderProfile get480pQuality(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return profile;
		}

		private static CamcorderProfile get720pQuality(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return profile;
		}

		private static CamcorderProfile get1080pQuality(final int mCameraId)
		{
			final CamcorderProfile profile;
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P))
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_1080P);
			else
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return profile;
		}

		/**
		 * setProfile applies format, codecs, frame size and bit rates at once. MediaRecorder
		 * accepts it only after the video and audio sources are set and before prepare.
		 */
		public static void setQCIFQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(getQCIFQuality(mCameraId));
		}

		public static void setCIFQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(getCIFQuality(mCameraId));
		}

		public static void set480pQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(get480pQuality(mCameraId));
		}

		public static void set720pQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(get720pQuality(mCameraId));
		}

		public static void set1080pQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(get1080pQuality(mCameraId));
		}

		/**
		 * Fills the caller's VideoRecSize with the frame size of the profile that setQCIFQuality
		 * would apply, so the size is known before, or without, configuring a recorder.
		 */
		public static void setQCIFQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = getQCIFQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		public static void setCIFQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = getCIFQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		public static void set480pQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = get480pQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		public static void set720pQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = get720pQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		public static void set1080pQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = get1080pQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}
	}

	/**
	 * Low and high quality without the hasProfile check. High quality comes in two forms: A is
	 * passed through unchanged, and B is clamped.
	 */
	public static class CamcorderProfileWrap
	{
		private static CamcorderProfile getLowQuality(final int mCameraId)
		{
			CamcorderProfile profile;
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			else
				profile = CamcorderProfileGetWrap.getProfile(mCameraId, CamcorderProfile.QUALITY_LOW);
			return profile;
		}

		private static CamcorderProfile getHighQualityA(final int mCameraId)
		{
			CamcorderProfile profile;
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			else
				profile = CamcorderProfileGetWrap.getProfile(mCameraId, CamcorderProfile.QUALITY_HIGH);
			return profile;
		}

		/**
		 * Starts from the same profile as getHighQualityA, then edits it in place before it is
		 * used.
		 */
		private static CamcorderProfile getHighQualityB(final int mCameraId)
		{
			CamcorderProfile profile;
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			else
				profile = CamcorderProfileGetWrap.getProfile(mCameraId, CamcorderProfile.QUALITY_HIGH);
			// The frame size is replaced only when both dimensions reach 720x480. For example,
			// 1920x1080 becomes 720x480, while 640x480 stays as it is because its width is under
			// 720.
			if (profile.videoFrameWidth >= 720 && profile.videoFrameHeight >= 480)
			{
				profile.videoFrameWidth = 720;
				profile.videoFrameHeight = 480;
			}
			// Caps the bit rate at 3,000,000 bits per second. For example, 12,000,000 becomes
			// 3,000,000, and 2,000,000 is left alone.
			if (profile.videoBitRate >= (3 * 1000 * 1000))
				profile.videoBitRate = (3 * 1000 * 1000);
			return profile;
		}

		public static void setLowQuality(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(getLowQuality(mCameraId));
		}

		public static void setHighQualityA(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(getHighQualityA(mCameraId));
		}

		public static void setHighQualityB(final int mCameraId, final MediaRecorder mRecorder)
		{
			mRecorder.setProfile(getHighQualityB(mCameraId));
		}

		public static void setLowQualityVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = getLowQuality(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		public static void setHighQualityAVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = getHighQualityA(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}

		/**
		 * Reports the clamped size, so it agrees with what setHighQualityB hands the recorder.
		 */
		public static void setHighQualityBVideoRecSize(final int mCameraId, final VideoRecSize videoRecSize)
		{
			final CamcorderProfile profile = getHighQualityB(mCameraId);
			videoRecSize.width = profile.videoFrameWidth;
			videoRecSize.height = profile.videoFrameHeight;
		}
	}

	/**
	 * Every Gingerbread-and-later branch above reaches the two-argument CamcorderProfile.get,
	 * added at API level 9, through this method.
	 */
	public static class CamcorderProfileGetWrap
	{
		public static CamcorderProfile getProfile(final int mCameraId, final int quality)
		{
			return CamcorderProfile.get(mCameraId, quality);
		}
	}

	public static class SystemUiVisibilityWrap
	{
		/**
		 * Sets only the hide-navigation flag, which replaces any other system UI flags on the
		 * view. The platform clears it again on the next user interaction.
		 */
		public static void hideSystemUi(final View view)
		{
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	public static class BrightnessModeWrap
	{
		public static int getBrightnessMode(final Context ctx)
		{
			// A device without this setting is treated as being in manual mode.
			return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}

		public static void setBrightnessModeManual(final Context ctx)
		{
			// Writes only when the mode differs, so an unchanged setting causes no write to system
			// settings.
			if (getBrightnessMode(ctx) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
			{
				Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		}

		public static void setBrightnessMode(final Context ctx, final int mode)
		{
			// The mode is written as given, with no check that it is one of the manual or
			// automatic constants.
			if (getBrightnessMode(ctx) != mode)
			{
				Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			}
		}
	}

	public static class ButtonBrightnessWrap
	{
		/**
		 * A negative value means the platform default, and 0 to 1 overrides it. Changes take
		 * effect only once the params are set back on the window.
		 */
		public static float getButtonBrightness(final WindowManager.LayoutParams lp)
		{
			return lp.buttonBrightness;
		}

		public static void setButtonBrightness(final WindowManager.LayoutParams lp, final float val)
		{
			lp.buttonBrightness = val;
		}
	}

	public static class RecordingHintWrap
	{
		/**
		 * Edits only the Parameters object; the camera sees the hint once the parameters are
		 * passed to Camera.setParameters.
		 */
		public static void setRecordingHint(final Camera.Parameters params, final boolean hint)
		{
			params.setRecordingHint(hint);
		}
	}

	public static class VideoStabilizationWrap
	{
		public static void setVideoStabilization(final Camera.Parameters params)
		{
			// Stabilization is turned on only where the parameters report support; otherwise they
			// are left unchanged.
			if (params.isVideoStabilizationSupported())
				params.setVideoStabilization(true);
		}
	}

	public static class SupportedCameraSettingsAPI9Wrap
	{
		public static boolean getSupportsFocusModeContinuousVideo(final Camera.Parameters params)
		{
			// Scans every focus mode case-insensitively without stopping at a match. Any exception
			// while reading or iterating, such as a null list, yields false.
			boolean supported = false;
			try
			{
				final List<String> sup = params.getSupportedFocusModes();
				for (final String s : sup)
				{
					if (s.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					{
						supported = true;
					}
				}
			}
			catch (final Exception e)
			{
				supported = false;
			}
			return supported;
		}

		public static void setFocusModeContinuousVideo(final Camera.Parameters params)
		{
			// The focus mode is left as it was when continuous video is not listed.
			if (getSupportsFocusModeContinuousVideo(params))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
	}

	/**
	 * Each getter returns the camera's list, or null both when the list is absent and when reading
	 * throws, so callers must check for null.
	 */
	public static class SupportedCameraSettingsWrap
	{
		public static List<String> getSupportedCameraEffects(final Camera.Parameters params)
		{
			List<String> effects = null;
			try
			{
				effects = params.getSupportedColorEffects();
			}
			catch (final Exception e)
			{
			}
			return effects;
		}

		public static List<String> getSupportedSceneModes(final Camera.Parameters params)
		{
			List<String> modes = null;
			try
			{
				modes = params.getSupportedSceneModes();
			}
			catch (final Exception e)
			{
			}
			return modes;
		}

		public static List<String> getSupportedWhiteBalances(final Camera.Parameters params)
		{
			List<String> whiteBalances = null;
			try
			{
				whiteBalances = params.getSupportedWhiteBalance();
			}
			catch (final Exception e)
			{
			}
			return whiteBalances;
		}
	}

	public static class VideoSizeWrap
	{
		public static Camera.Size getOptimalVideoSize(final Camera.Parameters params, final int w, final int h)
		{
			List<Camera.Size> sizes = null;
			try
			{
				// getSupportedVideoSizes gives null when the camera has no separate video sizes.
				// This method then returns null rather than falling back to preview sizes.
				sizes = params.getSupportedVideoSizes();
			}
			catch (final Exception e)
			{
			}
			if (sizes == null)
				return null;
			// pick the size whose width is closest to the requested width
			Camera.Size optimalSize = null;
			final int targetWidth = w;
			double minDiff = Double.MAX_VALUE;
			// Only width is compared, and the strict test keeps the earlier size on a tie. For
			// example, widths 640, 1280 and 1920 with a target of 1200 give 1280, a difference of
			// 80.
			for (final Camera.Size size : sizes)
			{
				if (Math.abs(size.width - targetWidth) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.width - targetWidth);
				}
			}
			return optimalSize;
		}
	}

	public static class PreviewSizeWrap
	{
		public static Camera.Size getOptimalPreviewSize(final Camera.Parameters params, int width, int height, final boolean hwDetected)
		{
			// When hwDetected is set, any width above 854 becomes a target of 800. For example,
			// 1280 becomes 800, so an 800-wide size is picked if listed, and otherwise the nearest
			// width.
			if (hwDetected && width > 854)
				width = 800;
			List<Camera.Size> sizes = null;
			try
			{
				sizes = params.getSupportedPreviewSizes();
			}
			catch (final Exception e)
			{
			}
			if (sizes == null)
				return null;
			// pick the size whose width is closest to the requested width
			Camera.Size optimalSize = null;
			final int targetWidth = width;
			double minDiff = Double.MAX_VALUE;
			// Same nearest-width search as getOptimalVideoSize, with ties going to the earlier
			// list entry.
			for (final Camera.Size size : sizes)
			{
				if (Math.abs(size.width - targetWidth) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.width - targetWidth);
				}
			}
			return optimalSize;
		}
	}

	public static class MultipleCameraWrap
	{
		/**
		 * Camera.open throws a RuntimeException when the camera is in use elsewhere. A camera
		 * opened here must be released by the caller.
		 */
		public static Camera open(final int cameraId)
		{
			return Camera.open(cameraId);
		}

		/**
		 * unlock hands the camera to MediaRecorder, and lock takes it back afterwards; the two
		 * must pair around recording.
		 */
		public static void unlock(final Camera camera)
		{
			camera.unlock();
		}

		public static void lock(final Camera camera)
		{
			camera.lock();
		}

		public static int getNumberOfCameras()
		{
			return Camera.getNumberOfCameras();
		}

		public static boolean isFrontCamera(final int cameraId)
		{
			// Reads static camera info, so the camera does not need to be open.
			final Camera.CameraInfo camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, camInfo);
			return camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		public static void setCameraDisplayOrientation(final Activity activity, final int cameraId, final android.hardware.Camera camera)
		{
			final Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			// Converts the display rotation constant to degrees; an unmatched value leaves 0.
			switch (rotation)
			{
				case Surface.ROTATION_0 :
					degrees = 0;
				break;
				case Surface.ROTATION_90 :
					degrees = 90;
				break;
				case Surface.ROTATION_180 :
					degrees = 180;
				break;
				case Surface.ROTATION_270 :
					degrees = 270;
				break;
			}
			int result;
			// Front cameras add the rotation and then mirror it. For example, orientation 270 with
			// rotation 90 gives 0, then (360-0)%360 = 0. Back cameras subtract it, and adding 360
			// keeps the value non-negative: orientation 90 with rotation 0 gives 90.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;
			}
			else
			{
				result = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);
		}
	}

	public static class GetCameraWrap
	{
		/**
		 * Opens the camera only to copy its Parameters, then releases it at once. The camera must
		 * not be open elsewhere, or Camera.open throws to the caller. Below Gingerbread, cameraId
		 * is ignored and the default camera is used.
		 */
		public static Camera.Parameters getParameters(final int cameraId)
		{
			final Camera cam;
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
				cam = Camera.open();
			else
				cam = MultipleCameraWrap.open(cameraId);
			final Camera.Parameters parameters = cam.getParameters();
			cam.release();
			return parameters;
		}
	}

	public static class PreviewCallbackBufferWrap
	{
		/**
		 * Each preview frame consumes one added buffer, and frames stop arriving once none are
		 * left until more are added. Each buffer must be large enough for a whole preview frame.
		 */
		public static void addCallbackBuffer(final Camera mCam, final byte[] cbBuff)
		{
			mCam.addCallbackBuffer(cbBuff);
		}

		public static void setPreviewCallbackWithBuffer(final Camera mCam, final Camera.PreviewCallback cb)
		{
			mCam.setPreviewCallbackWithBuffer(cb);
		}
	}

	public static class PicThumbnailWrap
	{
		/**
		 * Looks the path up in the MediaStore images table and decodes the stored mini thumbnail
		 * from the first matching row. If the path is not indexed or decoding fails, it falls back
		 * to scaling the file itself. Any exception, including division by zero when targetHeight
		 * is 0, returns null.
		 */
		public static Bitmap getMiniThumbnail(final Context ctx, final String path, final int targetHeight, final int targetWidth)
		{
			try
			{
				Bitmap rbm = null;
				final String[] proj =
				{
					BaseColumns._ID
				};
				final ContentResolver cr = ctx.getContentResolver();
				Cursor c;
				c = cr.query(Images.Media.EXTERNAL_CONTENT_URI, proj, (Images.Media.DATA + "=?"), new String[] { path },
						null);
				if (c != null)
				{
					if (c.moveToNext())
					{
						final int id = c.getInt(0);
						Bitmap bm = null;
						try
						{
							final BitmapFactory.Options options = new BitmapFactory.Options();
							final int scale = 1;
							// Halves the decode size for each doubling of 384 over targetHeight,
							// using integer division. For example, a targetHeight of 96 gives
							// 384/96 = 4, log2 4 = 2, so inSampleSize is 4. A targetHeight of 100
							// gives 3, floor(log2 3) = 1, so inSampleSize is 2.
							options.inSampleSize = scale * (int) Math.pow(2, Math.floor(Math.log(MINI_HEIGHT / targetHeight) / Math.log(2)));
							bm = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, options);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							bm = null;
						}
						if (bm != null)
							rbm = GeneralUtils.getTargetBitmap(bm, targetHeight, targetWidth);
					}
					c.close();
				}
				// Reached when no row matched or the thumbnail could not be decoded; the file is
				// read directly from its path instead.
				if (rbm == null)
				{
					final Bitmap bm = GeneralUtils.getScaledBitmap(path, targetHeight);
					rbm = GeneralUtils.getTargetBitmap(bm, targetHeight, targetWidth);
				}
				return rbm;
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Like getMiniThumbnail but without the file fallback, so it returns null when the path is
		 * not indexed. The result is stretched to exactly targetWidth by targetHeight with
		 * filtering off, ignoring aspect ratio.
		 */
		public static Bitmap getMicroThumbnail(final Context ctx, final String path, final int targetHeight,
				final int targetWidth)
		{
			try
			{
				Bitmap rbm = null;
				final String[] proj =
				{
					BaseColumns._ID
				};
				final ContentResolver cr = ctx.getContentResolver();
				Cursor c;
				c = cr.query(Images.Media.EXTERNAL_CONTENT_URI, proj, (Images.Media.DATA + "=?"), new String[] { path },
						null);
				if (c != null)
				{
					if (c.moveToNext())
					{
						final int id = c.getInt(0);
						Bitmap bm = null;
						try
						{
							final BitmapFactory.Options options = new BitmapFactory.Options();
							final int scale = 1;
							options.inSampleSize = scale * (int) Math.pow(2, Math.floor(Math.log(MINI_HEIGHT / targetHeight) / Math.log(2)));
							bm = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, options);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							bm = null;
						}
						if (bm != null)
							rbm = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, false);
					}
					c.close();
				}
				return rbm;
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class VidThumbnailWrap
	{
		/**
		 * Same lookup as the picture version but against the video table. There is no file
		 * fallback, so an unindexed video gives null.
		 */
		public static Bitmap getMiniThumbnail(final Context ctx, final String path, final int targetHeight, final int targetWidth)
		{
			try
			{
				Bitmap rbm = null;
				final String[] proj =
				{
					BaseColumns._ID
				};
				final ContentResolver cr = ctx.getContentResolver();
				Cursor c;
				c = cr.query(Video.Media.EXTERNAL_CONTENT_URI, proj, (Video.Media.DATA + "=?"), new String[] { path },
						null);
				if (c != null)
				{
					if (c.moveToNext())
					{
						final int id = c.getInt(0);
						Bitmap bm = null;
						try
						{
							final BitmapFactory.Options options = new BitmapFactory.Options();
							final int scale = 1;
							options.inSampleSize = scale * (int) Math.pow(2, Math.floor(Math.log(MINI_HEIGHT / targetHeight) / Math.log(2)));
							bm = Video.Thumbnails.getThumbnail(cr, id, Video.Thumbnails.MINI_KIND, options);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							bm = null;
						}
						if (bm != null)
							rbm = GeneralUtils.getTargetBitmap(bm, targetHeight, targetWidth);
					}
					c.close();
				}
				return rbm;
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Video counterpart of the picture micro thumbnail. It stretches the stored thumbnail to
		 * the exact target size and gives null when the path is not indexed.
		 */
		public static Bitmap getMicroThumbnail(final Context ctx, final String path, final int targetHeight, final int targetWidth)
		{
			try
			{
				Bitmap rbm = null;
				final String[] proj =
				{
					BaseColumns._ID
				};
				final ContentResolver cr = ctx.getContentResolver();
				Cursor c;
				c = cr.query(Video.Media.EXTERNAL_CONTENT_URI, proj, (Video.Media.DATA + "=?"), new String[] { path },
						null);
				if (c != null)
				{
					if (c.moveToNext())
					{
						final int id = c.getInt(0);
						Bitmap bm = null;
						try
						{
							final BitmapFactory.Options options = new BitmapFactory.Options();
							final int scale = 1;
							options.inSampleSize = scale * (int) Math.pow(2, Math.floor(Math.log(MINI_HEIGHT / targetHeight) / Math.log(2)));
							bm = Video.Thumbnails.getThumbnail(cr, id, Video.Thumbnails.MINI_KIND, options);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							bm = null;
						}
						if (bm != null)
							rbm = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, false);
					}
					c.close();
				}
				return rbm;
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class AppThumbnailWrap
	{
		/**
		 * Reads an APK archive at path without installing it and scales its icon to targetWidth by
		 * targetHeight. The result is null when the archive cannot be parsed or anything throws.
		 */
		public static Bitmap getThumbnail(final Context ctx, final String path, final int targetHeight,
				final int targetWidth)
		{
			Bitmap rbm = null;
			try
			{
				final PackageInfo packageInfo =
						ctx.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null)
				{
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					// Pointing both source fields at the archive makes loadIcon read resources
					// from that file rather than from an installed package.
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
					final Drawable appIcon = appInfo.loadIcon(ctx.getPackageManager());
					// The cast fails for icons that are not bitmap drawables. The resulting
					// ClassCastException is caught and gives null.
					rbm = Bitmap.createScaledBitmap(((BitmapDrawable) appIcon).getBitmap(), targetWidth,
							targetHeight, false);
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				rbm = null;
			}
			return rbm;
		}
	}

	public static class WallpaperWrap
	{
		/**
		 * Any failure, such as a missing file or a refused setBitmap, is swallowed, and the
		 * wallpaper stays as it was.
		 */
		public static void setWallpaper(final Context ctx, final File file)
		{
			try
			{
				final WallpaperManager m = WallpaperManager.getInstance(ctx);
				final Display DefaultDisplay = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int dispH = DefaultDisplay.getHeight();
				final int dispW = DefaultDisplay.getWidth();
				// scale to the shorter side of the display
				if (dispW < dispH)
					dispH = dispW;
				// A 480x800 display, or an 800x480 one, passes 480 as the target height before the
				// bitmap goes to the wallpaper manager.
				final Bitmap bm = GeneralUtils.getScaledBitmap(file.getAbsolutePath(), dispH);
				m.setBitmap(bm);
			}
			catch (final Exception e)
			{
			}
		}
	}
}
