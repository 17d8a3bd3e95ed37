/*
 * Static helpers that measure storage space and list storage paths and folders. The size queries
 * read StatFs and multiply a block count by the block size; a flag chooses between the external
 * storage root and the data directory. The path helpers build strings under the external root or
 * the app's files directory. One routine walks the attached USB devices and logs their details.
 */
package com.zalvono.tvassistant.cleantv.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.StatFs;

import com.zalvono.tvassistant.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiskUtils {
	/**
	 * Only EXTERNAL_DEVICE_FLAG is tested for. Any other value, INTERNAL_DEVICE_FLAG included,
	 * selects the data directory.
	 */
	public static final int EXTERNAL_DEVICE_FLAG = 0x01;
	public static final int INTERNAL_DEVICE_FLAG = 0x02;

	/**
	 * return if external storage state is mounted
	 * 
	 * @return true if it is mounted
	 */
	public static boolean getExtStorageState() {
		String dirState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(dirState);
	}

	public static long getStorageSize(String devpath) {
		// Stays -1 when the path does not exist, which keeps it distinct from a volume with zero
		// free bytes.
		long size = -1;
		File file = new File(devpath);
		if (file != null && file.exists()) {
			StatFs stat = new StatFs(devpath);

			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size, computed in long. For example,
			// 1000 blocks of 4096 bytes give 4,096,000.
			availableBlocks = availableBlocks * blockSize;
			size = availableBlocks;
		}

		return size;
	}

	/**
	 * Get external storage path
	 */
	public static String getExternalStoragePath(Context context) {
		// Only builds the string, which ends in a separator; the directory is neither checked nor
		// created.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "Android" + File.separator + "data" + File.separator + context.getPackageName()
				+ File.separator + "files" + File.separator + "apk" + File.separator;
	}

	public static String getInternalStoragePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * 获取可用空间的大小
	 */
	@SuppressWarnings("deprecation")
	public static long getMemorySize(int flag) {
		File path;
		if (flag == EXTERNAL_DEVICE_FLAG) {
			path = Environment.getExternalStorageDirectory();
		} else {
			path = Environment.getDataDirectory();
		}
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		availableBlocks = availableBlocks * blockSize;

		return availableBlocks;
	}

	/**
	 * The byte count is widened to float, so very large sizes are compared approximately. Because
	 * the test is strict, equal values return false.
	 */
	public static boolean isAvaiableSpace(int flag, float totalSize) {
		float availableSpare = getMemorySize(flag);
		return availableSpare > totalSize;
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableMemorySize(int flag) {
		File path;
		if (flag == EXTERNAL_DEVICE_FLAG) {
			path = Environment.getExternalStorageDirectory();
		} else {
			path = Environment.getDataDirectory();
		}
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Gives the same figure as getMemorySize for the same flag.
		return availableBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static long getTotalMemorySize(int flag) {
		File path;
		if (flag == EXTERNAL_DEVICE_FLAG) {
			path = Environment.getExternalStorageDirectory();
		} else {
			path = Environment.getDataDirectory();
		}
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		// Counts all blocks, free or used, so the result is capacity rather than free space.
		return blockCount * blockSize;
	}

	public static boolean isExistFile(File file) {
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns at most one entry: the primary external path when it is not removable, and an empty
	 * list otherwise. The context argument is not read.
	 */
	public static List<String> getAllstorageWithoutUSB(Context context) {

		List<String> listStorage = new ArrayList<String>();
		MLog.e("============storage path", Environment.getExternalStorageDirectory().getPath());
		boolean removable = Environment.isExternalStorageRemovable();
		if (!removable) {
			listStorage.add(Environment.getExternalStorageDirectory().getPath());
		}

		return listStorage;
	}

	public static List<FileInfo> getExternalStorageAPK(Context context) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "Android" + File.separator + "data" + File.separator;
		File rootFS = new File(path);
		File[] files;
		// rootFS cannot be null after construction, so only a missing folder yields null. If
		// listFiles returns null, the result is an empty list.
		if (rootFS == null || !rootFS.exists()) {
			return null;
		} else {
			files = rootFS.listFiles();
			List<FileInfo> listFile = new ArrayList<FileInfo>();
			if (files != null && files.length > 0) {
				for (File file : files) {
					// Only writable subdirectories of Android/data are listed; plain files are
					// skipped.
					if (file.isDirectory() && file.canWrite()) {
						FileInfo fi = new FileInfo();
						fi.filename = file.getName();
						fi.path = file.getPath();
						// length() is taken on the directory entry itself and is not summed over
						// its contents.
						fi.size = file.length();
						listFile.add(fi);
					}
				}
			}

			return listFile;
		}
	}

	/**
	 * Logs every attached USB device. For each one it requests permission, opens the device and
	 * force-claims interface 0, releasing it and closing the device after reading.
	 */
	public static void UsbTest(Context context) {
		// 先在PendingIntent上获得一个权限
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.android.example.USB_PERMISSION"), 0);
		// 这个获得USB设备的类，可以获得当前所有的USB设备。
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// 获得HashMap
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

		// 迭代
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice usbDevice = deviceIterator.next();
			// The request is asynchronous and its answer arrives later through the broadcast
			// intent, so openDevice below can still return null on the first pass.
			manager.requestPermission(usbDevice, mPermissionIntent);

			MLog.e("===============================", "DeviceName:" + usbDevice.getDeviceName()
					+ "\n");
			MLog.e("===============================", "DeviceID:" + usbDevice.getDeviceId() + "\n");
			MLog.e("===============================", "Vendor:" + usbDevice.getVendorId() + "\n");
			MLog.e("===============================", "Product:" + usbDevice.getProductId() + "\n");
			MLog.e("===============================", "Class:" + usbDevice.getDeviceClass() + "\n");
			MLog.e("===============================", "Subclass:" + usbDevice.getDeviceSubclass()
					+ "\n");
			MLog.e("===============================", "Protocol:" + usbDevice.getDeviceProtocol()
					+ "\n");

			// Interface 0 is read here for its endpoint count and is the same interface claimed
			// after the device is opened.
			UsbInterface usbInterface = usbDevice.getInterface(0);
			int numberOfEndpoints = usbInterface.getEndpointCount();
			MLog.e("===============================", "Endpoints:" + numberOfEndpoints + "\n");
			MLog.e("===============================", "Permission:"
					+ Boolean.toString(manager.hasPermission(usbDevice)) + "\n");
			UsbDeviceConnection connection = manager.openDevice(usbDevice);
			if (connection == null) {
				// You probably need to call UsbManager.requestPermission(UsbDevice,
				// PendingIntent)
				MLog.e("===============================", "(unable to establish connection)\n");
			} else {
				// Passing true forces the claim, detaching any kernel driver bound to the
				// interface.
				connection.claimInterface(usbInterface, true);

				byte[] rawDescs = connection.getRawDescriptors();
				String manufacturer = "";
				String product = "";
				try {
					// Only reads the descriptor bytes; the logged values stay empty
					byte manufacturerIndex = rawDescs[14];
					byte productIndex = rawDescs[15];
				} catch (Exception e) {
					e.printStackTrace();
				}
				MLog.e("===============================", "Manufacturer:" + manufacturer + "\n");
				MLog.e("===============================", "Product:" + product + "\n");
				MLog.e("===============================", "Serial#:" + connection.getSerial() + "\n");
				// Releasing and closing inside the loop frees each device before the next one is
				// opened.
				connection.releaseInterface(usbInterface);
				connection.close();
			}
		}
	}
}
