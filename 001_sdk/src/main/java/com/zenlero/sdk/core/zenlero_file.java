/*
 * Keeps the SDK's on-device files under a private root directory. It fetches an ad list from the
 * server, downloads creative files into the media folder, and stores per-ad frequency counts as
 * one small text file per type, ad, day and control type. setCreFile runs on its own thread: it
 * obtains a device UUID from the root folder, parses the JSON reply, notifies the listener and
 * hands each creative URL to creativeDownload, which starts a further thread. A static list shared
 * by all instances, guarded by a static lock, stops one URL from downloading twice at the same
 * time. The two range readers sum day files over a window and, through the static
 * frequencyCheckDate, purge stale files of the queried ad at most once a day per process.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class zenlero_file {

	Context mContext;
	final String _ROOT_PATH_; 											// ROOT 경로
	final String _MEDIA_PATH_; 											// Media 경로
	private final String _FREQ_PATH_; 			                        // Frequency 경로
	private final String _UUID_FILE_PATH_; 										// UUID 경로
	/**
	 * Day of the last frequency-file purge, as a yyyyMMdd integer. It is static and written by
	 * both readFreqFile and readFreqFile1, so whichever of them runs first on a given day blocks
	 * the other's purge until the next day.
	 */
	static int frequencyCheckDate;
	
	/**
	 * Constructing an instance does disk work on the caller's thread: it recursively removes a
	 * zenlero directory on external storage if one exists, then purges old mp4 files from the
	 * media folder.
	 */
	public zenlero_file(Context context) {

		_ROOT_PATH_ = getRootPath(context);
		_FREQ_PATH_ = getFreqPath(context);
		_MEDIA_PATH_ = getMediaPath(context);
		_UUID_FILE_PATH_ = _ROOT_PATH_ + "/wcorp.info";

		//이전버전과 파일 경로가 바뀌어 삭제처리한다.
		File oldZenleroDir = new File(Environment.getExternalStorageDirectory() + "/zenlero");
		if (oldZenleroDir.exists()) {
			deleteAllFile(oldZenleroDir);
		}

		// The cutoff is local midnight 60 days back, so a file modified 61 days ago is removed and
		// one modified 59 days ago is kept.
		deleteFile(_MEDIA_PATH_, 60, "mp4");								//60일 기간이 넘은 mp4 파일들을 삭제한다.
	}

	public static String getRootPath(Context ctx) {
		return ctx.getFilesDir().getPath() + "/__zenlero_";
	}

	public static String getMediaPath(Context ctx) {
		return getRootPath(ctx) + "/media";
	}

	public static String getFreqPath(Context ctx) {
		return getRootPath(ctx) + "/freq";
	}

	public static String getButtonPath(Context ctx) {
		return getRootPath(ctx) + "/button";
	}

	public static String getTracePath(Context ctx) {
		return getRootPath(ctx) + "/trace";
	}

	String UUID = ""; 															// UUID
	/**
	 * Once setCreFile sees devType set to true, it overwrites this field, and later requests from
	 * this instance keep the development base.
	 */
	String server_url = zenlero_constant.BASE_SERVER_URL + "/cgi-bin/conad_sdk.fcgi/";
	String FileName = ""; 														//파일 명
	
	/**
	 * The yyyyMMdd text is used both in day-file names and, parsed as an integer, for ordering
	 * days, because a later day always gives a larger number.
	 */
	DateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
	
	boolean devType = false; 												//개발서버용 디버깅
	
	public void setDevType(boolean value) {
		devType = value;
	}
	
	/*
	 * 광고 데이터를 요청/파싱하고 소재 파일을 다운로드하는 쓰레드 생성
	 */
	
	public void setCreFile(final String media, final String slot, final String cate2, final zenlero_ads_player.adStateListener listener) {
		// The request, parsing and listener callbacks all run on this new thread, not on the
		// caller's thread, so listener code must not assume a particular thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					URL url;

					//UUID 획득
					try {
						UUID = readUUID();

						if (UUID == null) {

							writeUUID();
							UUID = readUUID();
						}

					} catch (IOException e) {
						//에러가 발생하면 고정 UUID 사용
						UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
					}

					// The identifier is read again and prefixed with "$", and this prefixed value
					// is the one kept in UUID.
					try {

						UUID = "$" + readUUID();
					}catch (IOException e) {
						UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
					}

					if(devType) {
						server_url = zenlero_constant.BASE_DEV_SERVER_URL + "/cgi-bin/conad_sdk.fcgi/";
					}

					// The media code and slot become path segments, and cate2 and the SDK version
					// become query parameters, all inserted without encoding.
					url = new URL(server_url + media + "/" + slot + "?xml=json&ac=10&cat2=" + cate2 + "&sdk="+zenlero_constant.SDK_VERSION);

					VLog.e("visucuit", "[request] fileurl : " + url.toString());

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
						conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");

						InputStream stream = conn.getInputStream();

						InputStreamReader isReader = new InputStreamReader(
								stream);
						BufferedReader br = new BufferedReader(
								isReader);

						StringBuilder sb = new StringBuilder();

						String line;

						// Lines are joined without separators, which a JSON parser accepts because
						// line breaks are only whitespace between tokens.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
						conn.disconnect();

						VLog.e("zenlero", "[rep] " + sb.toString());

						JSONObject json = new JSONObject(sb.toString());
						JSONArray adverts = json.optJSONArray("adverts");

						if (adverts != null && adverts.length() > 0) {

							if (listener != null){
								// The listener is told an ad is ready before any creative download
								// has started or finished.
								listener.onBackgoundAdReady();
							}

							// 최대 3개의 소재까지만 다운로드한다.
							int advertsLengh = adverts.length();
							// For example, a reply with five adverts downloads only the first
							// three, each from its first source.
							if (advertsLengh > 3){
								advertsLengh = 3;
							}

							for (int i = 0; i < advertsLengh; i++) {
								JSONObject obj = adverts.getJSONObject(i);
								JSONArray sources = obj.getJSONArray("sources");
								JSONObject firstSource = sources.getJSONObject(0);
								String value = firstSource.getString("value");
								// The file name is the last "/"-separated segment of the source
								// value, so a value ending in /v/clip.mp4 is saved as clip.mp4.
								int countNum = value.split("\\/").length;
								FileName = value.split("\\/")[countNum - 1];
								creativeDownload(value, FileName);
							}

						} else {

							if(listener != null) {
								listener.onBackgoundNoAd();
							}
						}
					}
				} catch (Exception e) {
					// A network or JSON failure is only printed, and neither listener callback is
					// made in that case.
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	//다운로딩 요청중
	private static ArrayList<String> mDownloadingList = new ArrayList<String>();
	//다운로딩 리스트 접근 동기화용 객체
	private static final Object mDownloadOBJ = new Object();

	//다운로딩 요청중 인지 확인한다.
	public boolean checkDownaloading(String url) {

		// creativeDownload calls this while already holding the same lock, which works because
		// Java monitors are reentrant.
		synchronized (mDownloadOBJ) {
			return mDownloadingList.contains(url);
		}
	}

	public void creativeDownload(final String creURL, final String creName) {

		VLog.e("[creativeDownload] check movie : "+creURL);

		// Checking and adding under one lock means that, of two threads offering the same URL,
		// only one goes on to download it.
		synchronized (mDownloadOBJ) {

			// 이미 다운로드한 값이 있으면.
			if (checkDownaloading(creURL)) {
				VLog.e("[creativeDownload] Exist Download File");
				return;
			}
			//다운로드할 값을 리스트에 입력한다.
			mDownloadingList.add(creURL);
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {

				File file = null;

				//항상 리스트에서 끝에 다운로드 완료 후에는 제거한다.
				try {

					URL url;
					HttpURLConnection conn;
					File folder;

					long webDate 	= 0;
					long localDate 	= 0;
					int  webSize 	= 0;
					long localSize 	= 0;
					String FileName = null;

					folder = new File(zenlero_file.this._MEDIA_PATH_);
					url = new URL(creURL);
					conn = (HttpURLConnection) url.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
						conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);

						// Without a Last-Modified header webDate stays 0, and an unknown length
						// gives -1.
						webDate = conn.getHeaderFieldDate(
								"Last-Modified",0);
						webSize = conn.getContentLength();
					}

					if(!folder.exists()) {
						folder.mkdirs();
					}

					if (creName.endsWith(".mp4")) {
						FileName = _MEDIA_PATH_ + "/" + creName;
					} else {
						FileName = _MEDIA_PATH_ + "/" + creName;
					}

					file = new File(FileName);

					localDate = file.lastModified();
					localSize = file.length();

					// A missing local file reports a lastModified and length of 0. For example, a
					// local file of 1000 bytes against a server length of 1200 is fetched again,
					// even if its date is newer.
					if (!file.exists() || localDate < webDate || localSize != webSize) {
						OutputStream out;
						InputStream inputStream;

						VLog.e("[creativeDownload] Downloading...." + localSize);

						// When the server gives no length, nothing is written, and any existing
						// file stays as it is.
						if (webSize != -1) {

							out = new FileOutputStream(file);
							// openStream makes a second request to the same URL, separate from the
							// header request on conn.
							inputStream = url.openStream();
							writeFile(inputStream, out);
							inputStream.close();
							out.close();
						}

					} else {

						VLog.e("[creativeDownload] Exists File : " + creURL);
					}

					if (conn != null) {
						conn.disconnect();
					}

					VLog.e("[creativeDownload] Downloading Check END "+FileName);

				} catch (Exception e) {

					VLog.i("#DEBUG#", "ERROR ( creativeDownload ) : "
							+ e.getMessage());

					// 실패한 파일은 삭제한다.
					if (file != null) {
						// This also removes a file that was cached earlier, if the failure
						// happened after the local file had been resolved.
						file.delete();
					}
				} finally {

					//다운로드된 요청을 다운로드 리스트에서 없앤다.
					synchronized (mDownloadOBJ) {
						// Removing the URL in finally, on both success and failure, lets a later
						// call try the same URL again.
						mDownloadingList.remove(creURL);
					}
				}

			}
		});
		thread.start();
	}

	
	/*
	 * 다운받은 파일을 로컬디스크에 기록한다
	 */
	public void writeFile(InputStream is, OutputStream out) throws IOException {
		// Read and write errors are logged here and rethrown, so the caller's catch removes the
		// partly written file.
		byte[] buffer 	= new byte[8192];
		int c 			= 0;
		try {
			while ((c = is.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			out.flush();
		} catch (Exception e) {
			VLog.i("#DEBUG#", "파일을 쓸수가 없습니다. : " + e.getMessage());
			throw e;
		}
	}
	
	/*
	 * 특정 디렉토리 설정값을 가지고 해당 디렉토리에 기록된 특정 확장자명을 가진 파일들을 삭제한다
	 */
	public void deleteFile(String dir, int period, String mimeType) {

		// Cutoff is local midnight minus period days. Files modified before it are candidates for
		// deletion.
		Calendar calStart 	= Calendar.getInstance();
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		calStart.add(Calendar.DATE, -period);
		
		long calDate = calStart.getTimeInMillis();
		File dirFile = new File(dir);
		long localDate = 0;
		String fileName = "";
		File[] files = dirFile.listFiles();
		
		try {
			for (int i = 0; i < files.length; i++) { // 디렉토리 안에 있는 파일 수만큼 반복한다.
				File file = files[i];
				localDate = file.lastModified();

				if (localDate < calDate) {

					// The name only has to contain mimeType anywhere, not end with it, so "mp4"
					// also matches a name like a.mp4.part.
					if (file.getName().indexOf(mimeType) != -1) {
						fileName = file.getName();
						VLog.i("#DEBUG#", fileName + "file delete!!");
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			// A directory that does not exist gives a null listing, and the resulting exception
			// ends up here and is only logged.
			VLog.i("#DEBUG#", "삭제 파일이 존재 하지 않습니다. : " + e.getMessage());
		}
	}

	/**
	 * Deletes depth-first: children are deleted first, then the directory itself, because
	 * File.delete does not remove a directory that still has entries.
	 */
	public void deleteAllFile(File file) {

		if(!file.exists()) {
			return;
		}

		if(!file.isDirectory()) {

			file.delete();
			return;
		}

		File[] files = file.listFiles();

		try {
			for (int i = 0; i < files.length; i++) { // 디렉토리 안에 있는 파일 수만큼 반복한다.
				File file_child = files[i];

				if(file_child.isDirectory()) {
					deleteAllFile(file_child);
				}else{
					file_child.delete();
				}
			}

			file.delete();

		} catch (Exception e) {
			VLog.i("#DEBUG#", "삭제 파일이 존재 하지 않습니다. : " + e.getMessage());
		}
	}
	
	/*
	 * 노출, 클릭, 시간 카운트 등 메모리에 가지고 있던 frequency 데이터를 파일시스템으로 쓴다
	 */
	public void writeFreqFile(String freqType, String adsNo,
			String controlType, String count) {
		// The day file is overwritten, not appended to, so the count passed in must be the full
		// total for that day.
		try {
			String FileName = _FREQ_PATH_; 									//Frequency 디렉토리명
			File folder = new File(FileName);
			
			//해당 폴더가 없을경우 폴더 생성
			if (!folder.isDirectory()) { 
				folder.mkdirs();
				folder.createNewFile();
			}
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			String dateString = dFormat.format(cal.getTime());
			// For example, freqType imp, adsNo 42 and controlType noti give
			// imp_42_<yyyyMMdd>_noti.txt, dated today.
			FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_"
					+ dateString + "_" + controlType + ".txt";
			folder = new File(FileName);
			
			FileOutputStream fos = new FileOutputStream(folder);
			fos.write(count.getBytes());
			fos.close();
		} catch (Exception e) {
			VLog.i("#DEBUG#", "Write 실패");
			e.printStackTrace();
		}
	}
	
	/*
	 * frequency 노출 조회 시 조건에 맞는 frequency 데이터 값을 읽어와서 보내준다.
	 */
	public String readFreqFile(String freqType, String adsNo,
			String controlType, String startDate, String endDate)
			throws IOException {
		// Sums the counts in the day files from startDate to endDate inclusive, but only while
		// today lies inside that range. Otherwise it returns "0".
		String freq = null;
		int freqSum = 0;

		Date start = null;
		Date end = null;
		try {
			start = dFormat.parse(startDate);
			end = dFormat.parse(endDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		// Days are compared as yyyyMMdd integers, which sort in the same order as the dates.
		int today = Integer.valueOf(dFormat.format(cal.getTime()));
		int endDay = Integer.valueOf(dFormat.format(end));

		VLog.e("zenlero", "readFreqFile1, today : " + today + ", endDay : "
				+ endDay + ", frequencyCheckDate : " + frequencyCheckDate);

		/**
		 * 경로:/__zenlero_/freq/ 해당 폴더에서 이 광고(adsNo)의 지난 일자 파일을 삭제한다.
		 **/
		if ((endDay < today) && (frequencyCheckDate < today)) {

			// The purge runs only once the campaign has ended and no purge has run yet today. It
			// deletes this ad's files from days before today.
			File folder = new File(_FREQ_PATH_ + "/");
			File[] listOfFiles = folder.listFiles();

			// The date is recorded before the loop runs, so the purge is not repeated today even
			// if it throws partway through.
			frequencyCheckDate = today;

			for (File file : listOfFiles != null ? listOfFiles : new File[0]) {

				if (file.isFile()) {

					VLog.e("zenlero", "readFreqFile1, frequency file name : "
							+ file.getName());

					/** ac,clk_186112_20160401_noti.txt **/
					String fileName = file.getName();
					// Names are read as type_ad_date_control, with the ad number in field 1 and
					// the day in field 2.
					String[] separated = fileName.split("_");
					int fileDate = Integer.valueOf(separated[2]);

					if (fileDate < today && separated[1].equals(adsNo)) {
						file.delete();
					}
				}
			}
		}

		/**
		 * 오늘이 시작일 이후이고 종료일 이전일 때만 적용하고 그 이외엔 Freq 0으로 반환한다.
		 **/
		if ((diffOfDate(start) >= 0) && (diffOfDate(end) <= 0)) {

			// For a start day S and end day S+2, diffOfDate gives 2, so three files are read: S,
			// S+1 and S+2.
			for (int i = 0; i < (diffOfDate(start, end) + 1); i++) {
				try {
					cal.set(Integer.parseInt(startDate.substring(0, 4)),
							Integer.parseInt(startDate.substring(4, 6)) - 1,
							Integer.parseInt(startDate.substring(6, 8)));

					if (i != 0) {
						cal.add(Calendar.DATE, i);
					}

					String dateString = dFormat.format(cal.getTime());
					String FileName = _FREQ_PATH_ + "/" + freqType + "_"
							+ adsNo + "_" + dateString + "_" + controlType
							+ ".txt";

					File target = new File(FileName);

					// A missing day file throws an exception here, which the catch below handles,
					// so that day adds nothing to the sum.
					FileInputStream fis = new FileInputStream(target);

					if (fis != null) {
						InputStreamReader isReader = new InputStreamReader(
								fis);
						BufferedReader reader = new BufferedReader(
								isReader);
						freq = reader.readLine();
						freqSum += Integer.parseInt(freq);
						fis.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		freq = freqSum + "";

		return freq;
	}

	/**
	 * Sums the counts for the last period days, counting back from today. Reading stops at the
	 * first day that has no file.
	 */
	public String readFreqFile1(String freqType, String adsNo,
								String controlType, int period)
			throws IOException {

		String freq = null;
		int freqSum = 0;

		Calendar cal = Calendar.getInstance();
		int today = Integer.valueOf(dFormat.format(cal.getTime()));
		// The first day that the period counts; files before it are no longer read.
		Calendar first = Calendar.getInstance();
		// For period 7, first is six days before today. For period 0 or 1, the offset is 0 and
		// first is today.
		first.add(Calendar.DATE, Math.min(0, 1 - period));
		int firstDay = Integer.valueOf(dFormat.format(first.getTime()));

		VLog.e("zenlero", "readFreqFile1, today : " + today
				+ ", frequencyCheckDate : " + frequencyCheckDate);

		/**
		 * 경로:/__zenlero_/freq/ 해당 폴더에서 이 광고(adsNo)의 period 기간 이전 일자 파일을 삭제한다.
		 **/
		if (frequencyCheckDate < today) {

			File folder = new File(_FREQ_PATH_ + "/");
			File[] listOfFiles = folder.listFiles();

			frequencyCheckDate = today;

			for (File file : listOfFiles != null ? listOfFiles : new File[0]) {

				if (file.isFile()) {

					VLog.e("zenlero", "readFreqFile1, frequency file name : "
							+ file.getName());

					/** ac,clk_186112_20160401_noti.txt **/
					String fileName = file.getName();
					String[] separated = fileName.split("_");
					int fileDate = Integer.valueOf(separated[2]);

					// Only this ad's files from before the period's first day are deleted. Files
					// of other ads stay.
					if (fileDate < firstDay && separated[1].equals(adsNo)) {
						file.delete();
					}
				}
			}
		}

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		for (int i = 0; i < period; i++) {

			try {

				// 하루씩 이전 날짜로 이동한다.
				if (i != 0) {
					cal.add(Calendar.DATE, -1);
				}

				String dateString = dFormat.format(cal.getTime());
				String FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo
						+ "_" + dateString + "_" + controlType + ".txt";

				File target = new File(FileName);

				// A gap ends the sum. For example, if today and yesterday have files but the day
				// before does not, older days are not read.
				if (!target.exists()) {
					return String.valueOf(freqSum);
				}

				FileInputStream fis = new FileInputStream(target);

				if (fis != null) {

					InputStreamReader isReader = new InputStreamReader(
							fis);

					BufferedReader reader = new BufferedReader(
							isReader);
					freq = reader.readLine();
					freqSum += Integer.parseInt(freq);
					fis.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		freq = String.valueOf(freqSum);
		return freq;
	}

	/**
	 * The file is placed in the media directory, and that directory is created first if it is
	 * missing.
	 */
	public File getButtonPath(String fileName) {

		File f = new File(_MEDIA_PATH_, fileName);

		if(!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return f;
	}

	
	/*
	 * 기간별 노출을 위해 today 날짜와 시작날짜 및 종료날짜의 차이 값을 비교한다(일 단위)
	 */
	public int diffOfDate(Date date) {

		// Returns whole days from date to today's local midnight, truncated toward zero. Yesterday
		// at midnight gives 1, and tomorrow at midnight gives -1.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date today = cal.getTime();

		long result = today.getTime() - date.getTime();
		return (int) (result / (1000 * 60 * 60 * 24));
	}
	
	/**
	 * Days from date1 to date2. It is positive when date2 is later, and a partial day is
	 * truncated.
	 */
	public int diffOfDate(Date date1, Date date2) {
		long result = date2.getTime() - date1.getTime();
		return (int) (result / (1000 * 60 * 60 * 24));
	}
	
	/*
	 * 오늘 날짜로 기록된 frequency 데이터를 파일로부터 읽어온다
	 */
	public String readTodayFreqFile(String freqType, String adsNo,
			String controlType) throws IOException {
		// Returns "0" when today's file is missing or its first line does not parse as an integer.
		String freq = null;
		int freqSum = 0;
		try {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			String dateString = dFormat.format(cal.getTime());
			String FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_"
					+ dateString + "_" + controlType +".txt";

			VLog.e("#DEBUG#", "readTodayFreqFile dateString : "+FileName);

			File target = new File(FileName);

			if (!target.exists()) {
				return String.valueOf(freqSum);
			}

			FileInputStream fis = new FileInputStream(target);
			if (fis != null) {
				InputStreamReader isReader = new InputStreamReader(
						fis);
				BufferedReader reader = new BufferedReader(isReader);
				freq = reader.readLine();
				freqSum += Integer.parseInt(freq);
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		freq = freqSum + "";

		VLog.e("#DEBUG#", "readTodayFreqFile count : "+freq);

		return freq;
	}
	
	/*
	 * UUID를 파일시스템에 기록한다
	 */
	public void writeUUID() throws IOException {
		// An existing UUID file is never overwritten, so the identifier stays the same from one
		// call to the next. Failures are only logged.
		try {

			VLog.i("#DEBUG#", "_ROOT_PATH_ : "+_ROOT_PATH_);
			String FileName = _ROOT_PATH_; 										//Root 디렉토리명
			File folder = new File(FileName);
			
			// 해당 폴더가 없을경우 폴더 생성
			if (!folder.exists()) {
				folder.mkdirs();
			}

			FileName = _UUID_FILE_PATH_; 										// UUID 파일명
			folder = new File(FileName);
			if (!folder.exists()) {
				FileOutputStream fos = new FileOutputStream(folder);
				fos.write(java.util.UUID.randomUUID().toString().getBytes());
				fos.close();
				VLog.i("#DEBUG#", "Write UUID");
			}
		} catch (Exception e) {
			VLog.i("#DEBUG#", "Write 실패");
		}
	}
	
	/*
	 * UUID를 파일시스템에서 읽어온다
	 */
	public String readUUID() throws IOException {
		// Returns null when the file is missing or cannot be read. setCreFile uses that null to
		// decide to create the identifier.
		String uuid = null;
		try {
			String FileName = _UUID_FILE_PATH_; 					 // UUID 파일명
			File target = new File(FileName);
			if (!target.exists()) {
				return uuid;
			}

			FileInputStream fis = new FileInputStream(target);
			if (fis != null) {
				InputStreamReader isReader = new InputStreamReader(fis);
				BufferedReader reader      = new BufferedReader(isReader);
				uuid = reader.readLine();
				fis.close();
			}
		} catch (Exception e) {
			VLog.i("#DEBUG#", "Read 실패");
		}
		return uuid;
	}
}
