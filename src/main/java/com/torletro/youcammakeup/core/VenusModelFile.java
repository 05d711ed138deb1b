/*
 * Describes a bundled model file by its asset name plus a name prefix and suffix shared by all
 * versions of that model. It copies the asset into a versioned folder under the app's files
 * directory the first time its path is resolved. Before copying, it deletes the older versioned
 * folders and any other file in the current folder that matches the same prefix and suffix, so
 * only the current version stays on disk. The nested subclasses only fix the prefix and suffix for
 * each model kind.
 */
package com.torletro.youcammakeup.core;

import android.content.Context;

import app.context.PfCommon;

import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import app.activity.AssetCopier;

import validation.Preconditions2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipException;

public class VenusModelFile
{
	public final String prefix;
	public final String suffix;
	public final String fileName;

	public VenusModelFile(String prefix, String suffix, String fileName)
	{
		this.prefix = prefix;
		this.suffix = suffix;
		this.fileName = fileName;
	}

	public static String getPrefix(VenusModelFile venusModelFile)
	{
		return venusModelFile.prefix;
	}

	public static String getSuffix(VenusModelFile venusModelFile)
	{
		return venusModelFile.suffix;
	}

	public static String getFileName(VenusModelFile venusModelFile)
	{
		return venusModelFile.fileName;
	}

	/**
	 * The prefix and suffix in each subclass are used only to decide which sibling files count as
	 * older versions of the same model; fileName alone locates the asset and the copy.
	 */
	public static final class DavinciModelFile extends VenusModelFile {

		public DavinciModelFile(String fileName) {
			super("YMK_Davinci_", "_t.model", fileName);
		}
	}

	public static final class SkinMapNetFile extends VenusModelFile {

		public SkinMapNetFile(String fileName) {
			super("skin_map_net_",".bin", fileName);
		}
	}

	public static final class SkinWrinkleRemovalNetFile extends VenusModelFile {

		public SkinWrinkleRemovalNetFile(String fileName) {
			super("skin_wrinkle_removal_net_",".bin", fileName);
		}
	}

	public static final class SkinAgeSpotNetFile extends VenusModelFile {

		public SkinAgeSpotNetFile(String fileName) {
			super("skin_age_spot_net_",".bin", fileName);
		}
	}

	public static final class SkinRednessNetFile extends VenusModelFile {

		public SkinRednessNetFile(String fileName) {
			super("skin_redness_net_",".bin", fileName);
		}
	}

	public static final class SkinWrinkleNetFile extends VenusModelFile {

		public SkinWrinkleNetFile(String fileName) {
			super("skin_wrinkle_net_",".bin", fileName);
		}
	}

	public static final class SkinPoreNetFile extends VenusModelFile {

		public SkinPoreNetFile(String fileName) {
			super("skin_pore_net_",".bin", fileName);
		}
	}

	public static final class EyeglassDetectFile extends VenusModelFile {

		public EyeglassDetectFile(String fileName) {
			super("eyeglass_detect_",".bin", fileName);
		}
	}

	public static final class VenusRegressorFile extends VenusModelFile {

		public VenusRegressorFile(String fileName) {
			super("YMK_Venus_", "_android_tflite.regressor", fileName);
		}
	}

	public static final class SecondStepEyeModelFile extends VenusModelFile {

		public SecondStepEyeModelFile(String fileName) {
			super("second_step_eye_model_", "_t.model", fileName);
		}
	}

	public static final class SecondStepMouthModelFile extends VenusModelFile {

		public SecondStepMouthModelFile(String fileName) {
			super("second_step_mouth_model_", "_t.model", fileName);
		}
	}

	public static final class MakeupRegionModelFile extends VenusModelFile {

		public MakeupRegionModelFile(String fileName) {
			super("makeup_region_model_", "_t.model", fileName);
		}
	}

	public static final class SecondStepContourModelFile extends VenusModelFile {

		public SecondStepContourModelFile(String fileName) {
			super("second_step_contour_model_", "_t.model", fileName);
		}
	}

	public static final class SinetModelFile extends VenusModelFile {

		public SinetModelFile(String fileName) {
			super("sinet", "_t.model", fileName);
		}
	}

	public static final class SegInitNetFile extends VenusModelFile {

		public SegInitNetFile(String fileName) {
			super("seg_init_net_", "_android_t.model", fileName);
		}
	}

	/**
	 * Creates the parent folder if needed and then copies the asset. A ZipException causes up to
	 * five tries inside the loop. A sixth try after the loop lets its exception reach the caller.
	 * Any other IOException propagates on the first try.
	 */
	public static void copyModelAsset(Context context, String modelAssetPath,
			File modelFilePath) throws IOException
	{
		File modelDir = modelFilePath.getParentFile();
		// getParentFile returns null for a path with no parent folder, which the copy could not
		// handle.
		Preconditions2.checkNotNull(modelDir);
		// Create directory if necessary.
		if (!(modelDir.isDirectory() || modelDir.mkdirs())) {
			throw new IOException("Could not create directory at " + modelDir.getAbsolutePath());
		}

		// Copy the asset, retrying on zip errors
		for(int retryCount = 0; retryCount < 5 ; retryCount++) {
			try {
				AssetCopier.copyAssetToFile(context, modelAssetPath, modelFilePath);
				return;
			} catch (ZipException ignore) {
			}
		}
		AssetCopier.copyAssetToFile(context, modelAssetPath, modelFilePath);
	}

	public static void deleteFilesIn(File dir, FilenameFilter filter)
	{
		// listFiles returns null when the folder is missing, is not a folder or cannot be read, so
		// a missing folder simply deletes nothing.
		File[] files = dir.listFiles(filter);
		if (files != null) {
			deleteFiles(files);
		}
	}

	public static void deleteFiles(File... files)
	{
		for (File file : files) {
			Log.debug("VenusModel", "deleteFile=" + file.getAbsolutePath());
			// Warns only when the delete failed and the file is still there, so a file that
			// disappeared in the meantime is not reported.
			if (!file.delete() && file.exists()) {
				Log.warn("VenusModel", "Delete file failed. file=" + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Removes the unversioned folder and the folders for versions 2 through 5 outright, then
	 * prunes stale versions of this one model inside the current version 6 folder.
	 */
	public static void clearOldModels(final Context context, final VenusModelFile venusModeFile)
	{
		FileUtils.deleteRecursively(new File(getFilesPath(context, "venus_model/")));
		for(int i = 2; i < 6; i++) {//2,3,4,5
			FileUtils.deleteRecursively(new File(getFilesPath(context, "venus_model_" + i)));
		}
		clearStaleModels(context, venusModeFile);
	}

	/**
	 * Example: with prefix "skin_pore_net_", suffix ".bin" and fileName "skin_pore_net_3.bin", a
	 * file "skin_pore_net_2.bin" in the current folder is deleted, while "skin_pore_net_3.bin" and
	 * "eyeglass_detect_1.bin" are kept.
	 */
	public static void clearStaleModels(final Context context, final VenusModelFile venusModeFile) {
		deleteFilesIn(new File(getCurrentModelDir(context)), new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(getPrefix(venusModeFile))
						&& filename.endsWith(getSuffix(venusModeFile))
						&& !filename.equals(getFileName(venusModeFile));
			}
		});
	}

	public static String getCurrentModelDir(final Context context) {
		// Must stay above the 2 to 5 range deleted in clearOldModels, or the current folder would
		// be wiped on each missing-file resolve.
		int modelAssetVersion = 6;
		return getFilesPath(context, "venus_model_" + modelAssetVersion + "/");
	}

	/**
	 * Plain concatenation: a moduleId ending in "/" gives a folder path ending in "/", which
	 * resolveModelPath relies on when it appends the file name directly.
	 */
	public static String getFilesPath (final Context context, final String moduleId)
	{
		return context.getFilesDir().getAbsolutePath() + "/" + moduleId;
	}

	/**
	 * Example: for fileName "a.bin" the asset is "model/a.bin" and the target is
	 * <filesDir>/venus_model_6/a.bin. If the file already exists, it is returned without cleanup
	 * or any content check; otherwise old models are cleared and the asset is copied, with copy
	 * failures rethrown unchecked.
	 */
	public static String resolveModelPath(final VenusModelFile venusModeFile) {
		final Context context = PfCommon.getContext();
		final String assetPath = "model/" + venusModeFile.fileName;
		final String modelFilePath = getCurrentModelDir(context) + venusModeFile.fileName;
		final File modelFile = new File(modelFilePath);

		if (!modelFile.exists()) {
			// Delete any old models
			clearOldModels(context, venusModeFile);

			try {
				copyModelAsset(context, assetPath, modelFile);
			} catch (IOException e) {
				throw new RuntimeException("Cannot copy model. fileName=" + venusModeFile.fileName, e);
			}
		}
		return modelFilePath;
	}

	public String getModelPath() {
		return resolveModelPath(this);
	}
}
