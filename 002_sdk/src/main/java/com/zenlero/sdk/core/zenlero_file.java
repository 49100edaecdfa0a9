/*
 * Fetches an ad list over HTTP, downloads each advert's first source file into a media folder on
 * external storage, and keeps small per-day counter files for frequency tracking. setCreFile runs
 * on a background thread: it makes sure a device id exists through zenlero_uuid, requests a JSON
 * list for a media, slot and category, tells the listener whether adverts exist, then passes each
 * source URL to creativeDownload, which starts its own thread. A static list guarded by a shared
 * lock records URLs being downloaded, so the same URL is not fetched twice at once. Counter files
 * are named from type, ad number, yyyyMMdd date and event type; writeFreqFile overwrites today's
 * file and the read methods add up files across a span of days. Building the object first prunes
 * old mp4 files and makes sure a .nomedia marker exists.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.Build;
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

/**
 * 광고 소재를 다운로드
 *
 */
class zenlero_file {
    Context mContext;

    /**
     * Folder for the counter files, a subfolder of the media folder below; both paths are computed
     * once, when the class loads.
     */
    static String _FREQ_PATH_ = Environment.getExternalStorageDirectory() + "/zenlero/freq";
    /**
     * Shared with zenlero_uuid, which keeps its id file in this same folder.
     */
    static String _MEDIA_PATH_ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlero";

    /**
     * Set by setCreFile's worker thread to the stored id with a leading "$".
     */
    String UUID = "";
    String server_url = "https://ads.adhost.example/cgi-bin/conad.fcgi/";
    String FileName = "";

    zenlero_uuid vu = new zenlero_uuid();
    /**
     * Four-digit year, then two-digit month and day with no separators, matching the substring
     * offsets 0-4, 4-6 and 6-8 that readFreqFile uses.
     */
    DateFormat dFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Cleanup runs first: files in the media folder whose name contains "mp4" and that were last
     * modified before midnight 60 days ago are removed, then the .nomedia marker is created if
     * absent.
     */
    public zenlero_file(Context context) {
        deleteFile(_MEDIA_PATH_, 60, "mp4");
        createNoMediaFile(_MEDIA_PATH_);
    }

    public String readUUID() throws IOException {
        return vu.readUUID();
    }

    public void writeUUID() throws IOException {
        vu.writeUUID();
    }

    /**
     * When true, setCreFile switches server_url to the test host before building the request.
     */
    boolean devType = false;

    public void setDevType(boolean dev) {
        this.devType = dev;
    }

    /**
     * 광고 목록을 받아 소재를 다운로드함
     */
    public void setCreFile(final String media, final String slot, final String cate2, final zenlero_ads_player.adStateListener listener) {
        // The whole request runs off the calling thread and the method returns at once, so both
        // listener callbacks arrive on this worker thread, not on the caller's.
        Thread tr = new Thread(new Runnable() {
            public void run() {
                try {
                    try {
                        // readUUID returns null when the id file is missing, which triggers
                        // writeUUID and a second read, so an id file exists for later calls.
                        UUID = vu.readUUID();
                        if (UUID == null) {
                            vu.writeUUID();
                            UUID = vu.readUUID();
                        }
                    } catch (IOException e) {
                        UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
                    }
                    try {
                        // The id is read again and stored with a "$" prefix; if this read throws,
                        // the fixed fallback string is used instead.
                        UUID = "$" + vu.readUUID();
                    } catch (IOException e) {
                        UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
                    }

                    // The field is overwritten rather than chosen per call, so once devType is
                    // true the test host stays in use for later requests on this object.
                    if (devType) server_url = "https://tads.adhost.example/cgi-bin/conad.fcgi/";
                    // The path is media then slot, followed by fixed query parameters; for example
                    // media "m1", slot "s1" and cate2 "a|b" give
                    // ".../m1/s1?xml=json&ac=10&cat2=a|b&sdk=" followed by SDK_VERSION.
                    URL url = new URL(server_url + media + "/" + slot + "?xml=json&ac=10"
                            + "&cat2="+ cate2+"&sdk="+ zenlero_constant.SDK_VERSION );
                    VLog.e("visucuit", "[request] fileurl : " + url.toString());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (conn != null) {
                        conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                        conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        // getInputStream throws for an error status, so such a response goes to
                        // the outer catch and neither listener callback fires.
                        InputStream stream = conn.getInputStream();
                        InputStreamReader isReader = new InputStreamReader(stream);
                        BufferedReader br = new BufferedReader(isReader);

                        StringBuilder sb = new StringBuilder();
                        String s = null;
                        // readLine drops line breaks, so the body is joined into one string before
                        // JSON parsing.
                        while ((s = br.readLine()) != null) {
                            sb.append(s);
                        }
                        br.close();
                        conn.disconnect();
                        VLog.e("zenlero", "[rep] " + sb.toString());
                        JSONObject jo = new JSONObject(sb.toString());// result
                        // optJSONArray gives null when "adverts" is missing or is not an array,
                        // which is handled the same way as an empty list.
                        JSONArray jo2 = jo.optJSONArray("adverts");
                        if (jo2 != null && jo2.length() > 0) {
                            if (listener != null) {
                                // Ready is reported before any file is downloaded; the downloads
                                // continue in their own threads afterwards.
                                listener.onBackgoundAdReady();
                            }

                            for (int i = 0; i < jo2.length(); i++) {
                                // Only the first entry of each advert's "sources" is used; a
                                // missing key or an empty array throws, which ends the loop for
                                // the remaining adverts.
                                JSONObject obj = jo2.getJSONObject(i);
                                JSONArray jo3 = obj.getJSONArray("sources");
                                JSONObject firstSource = jo3.getJSONObject(0);
                                String value = firstSource.getString("value");
                                // The file name is the last "/" segment of the source value; for
                                // example "a/b/ad1.mp4" splits into 3 parts and index 2 gives
                                // "ad1.mp4". The shared field FileName is overwritten on every
                                // pass.
                                int countNum = value.split("\\/").length;
                                FileName = value.split("\\/")[countNum - 1];
                                //// 다운로드 
                                creativeDownload(value, FileName);
                            }
                        } else {
                            if (listener != null) {
                                listener.onBackgoundNoAd();
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tr.start();
    }

    /**
     * Static, so every instance shares it; it holds URLs whose download thread has started and not
     * yet finished, and it is only read or changed while holding mDownloadOBJ.
     */
    private static ArrayList<String> mDownloadingList = new ArrayList<String>();
    private static final Object mDownloadOBJ = new Object();

    /**
     * creativeDownload calls this while already holding the lock, which works because Java
     * monitors are reentrant.
     */
    public boolean checkDownaloading(String url) {
        synchronized (mDownloadOBJ) {
            return mDownloadingList.contains(url);
        }
    }

    /***
     * @param creURL 다운로드 주소
     * @param creName 파일명
     */
    public void creativeDownload(final String creURL, final String creName) {
        VLog.e("[creativeDownload] check movie : " + creURL);
        // The check and the add happen within one hold of the lock, so two callers with the same
        // URL cannot both get past the check.
        synchronized (mDownloadOBJ) {
            if (checkDownaloading(creURL)) {
                VLog.e("[creativeDownload] Exist Download File");
                return;
            }
            mDownloadingList.add(creURL);
        }
        // Each URL gets its own thread; the finally block removes the URL from the list, so a
        // later call can try again after success or failure.
        Thread tr = new Thread(new Runnable() {
            public void run() {
                // Local path that shadows the field; it stays null until the path is built, which
                // tells the catch whether there is a file to delete.
                String FileName = null;

                try {
                    long webDate = 0, localSize = 0;
                    int webSize = 0;
                    File folder = new File(_MEDIA_PATH_);
                    URL url = new URL(creURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (conn != null) {
                        conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                        conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                        // Only headers are read on this connection; getHeaderFieldDate gives 0
                        // without a Last-Modified header, and getContentLength gives -1 when the
                        // length is unknown.
                        webDate = conn.getHeaderFieldDate("Last-Modified", 0);
                        webSize = conn.getContentLength();
                    }

                    // The folder is created when missing; createNewFile on a path that already
                    // exists just returns false.
                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                        folder.createNewFile();
                    }
                    if (creName.endsWith(".mp4")) {
                        FileName = _MEDIA_PATH_ + "/" + creName;
                    } else {
                        FileName = _MEDIA_PATH_ + "/" + creName;
                    }

                    File file = new File(FileName);
                    long localDate = file.lastModified(); //local file last modified
                    localSize = file.length();
                    // The local copy is kept only when it exists, is at least as new as the server
                    // copy and has the same byte count; for example a 1,000-byte file against
                    // Content-Length 1,000 and no Last-Modified header (0) is kept.
                    if (file.exists() && localDate >= webDate && localSize == webSize) {
                        VLog.e("[creativeDownload] Exists File : " + creURL);
                    } else {
                        VLog.e("[creativeDownload] Downloading...." + localSize);

                        // With an unknown length (-1) nothing is written, and any existing file
                        // stays as it is.
                        if (webSize != -1) {
                            OutputStream out = new FileOutputStream(file);
                            // url.openStream opens a second connection for the body; the first
                            // connection was used only for the headers.
                            InputStream is = url.openStream();
                            writeFile(is, out);
                            is.close();
                            out.close();
                        }
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }

                    VLog.e("[creativeDownload] Downloading Check END " + FileName);
                } catch (Exception e) {
                    VLog.i("#DEBUG#", "ERROR ( creativeDownload ) : " + e.getMessage());
                    // A failed download leaves no partial file behind.
                    if (FileName != null) new File(FileName).delete();
                } finally {
                    // Runs on success and on failure alike, so a URL never stays marked as
                    // downloading.
                    synchronized (mDownloadOBJ) {
                        mDownloadingList.remove(creURL);
                    }
                }
            }
        });
        tr.start();
    }

    /**
     * 파일을 저장
     *
     * @param is  다운로드 객체
     * @param out 출력 스트림
     * @throws IOException
     */
    public void writeFile(InputStream is, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, so the
        // caller closes both.
        int c = 0;
        byte[] buffer = new byte[8192];
        try {
            while ((c = is.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            out.flush();
        } catch (Exception e) {
            // Logged and rethrown, so creativeDownload's catch runs and deletes the partly written
            // file.
            VLog.i("#DEBUG#", "파일을 쓸수가 없습니다. : " + e.getMessage());
            throw e;
        }
    }

    /**
     * 날짜가 경과된 파일을 삭제
     *
     * @param _MEDIA_PATH_ 파일 위치
     * @param period       기간 일
     * @param mimeType     파일 타입
     */
    public void deleteFile(String _MEDIA_PATH_, int period, String mimeType) {
        Calendar cal2;
        long calDate;
        // The cutoff is midnight today minus period days; with period 60, any matching file last
        // modified before midnight 60 days ago is removed.
        cal2 = Calendar.getInstance();
        cal2.set(Calendar.HOUR_OF_DAY, 00);
        cal2.set(Calendar.MINUTE, 00);
        cal2.set(Calendar.SECOND, 00);
        cal2.set(Calendar.MILLISECOND, 0);

        cal2.add(cal2.DATE, -period);
        calDate = cal2.getTimeInMillis();
        File dirFile = new File(_MEDIA_PATH_);
        // listFiles returns null when the folder does not exist; the loop then throws and the
        // catch only logs, so nothing is deleted.
        File[] files = dirFile.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                long localDate = file.lastModified();
                // The match is a substring anywhere in the name, not only the extension, so "mp4"
                // also matches a name such as "mp4_list.txt".
                if (localDate < calDate && file.getName().indexOf(mimeType) != -1) {
                    VLog.i("#DEBUG#", file.getName() + "file delete!!");
                    file.delete();
                }
            }
        } catch (Exception e) {
            VLog.i("#DEBUG#", "삭제 파일이 존재 하지 않습니다. : " + e.getMessage());
        }
    }

    /**
     * 파일저장에 있을 이미지를 스캔하지않게함
     */
    public void createNoMediaFile(String _MEDIA_PATH_) {
        File parentFilePath;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            parentFilePath = new File(_MEDIA_PATH_, ".nomedia");
        } else {
            parentFilePath = new File(_MEDIA_PATH_, ".nomedia");
        }

        // An existing marker ends the method early.
        if (parentFilePath.exists()) {
            return;
        }
        try {
            // When createNewFile throws, mkdirs runs on the marker path, which creates .nomedia as
            // a directory.
            parentFilePath.createNewFile();
        } catch (IOException e) {
            parentFilePath.mkdirs();
        }
    }


    /**
     * 파일을 쓰기.
     * 오늘 날짜의 파일에 수량을 쓴다.
     *
     * @param freqType    빈도 타입
     * @param adsNo       광고번호
     * @param controlType 이벤트 타입
     * @param count       기록할 수량
     */

    public void writeFreqFile(String freqType, String adsNo, String controlType, String count) {
        try {
            String FileName = _FREQ_PATH_;
            File folder = new File(FileName);
            if (!folder.isDirectory()) {
                folder.mkdirs();
                folder.createNewFile();
            }
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 00);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 00);
            cal.set(Calendar.MILLISECOND, 0);
            // The time is zeroed, but only the yyyyMMdd date part reaches the name.
            String dateString = dFormat.format(cal.getTime());
            // Name pattern is type_adsNo_yyyyMMdd_controlType.txt; for example "imp", "42" and
            // "click" give "imp_42_" + today's date + "_click.txt".
            FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_" + dateString + "_" + controlType + ".txt";
            folder = new File(FileName);
            // FileOutputStream without append replaces the content, so the file holds only the
            // count string passed in, not a running total.
            FileOutputStream fos = new FileOutputStream(folder);
            fos.write((count).getBytes());
            fos.close();
        } catch (Exception e) {
            VLog.i("#DEBUG#", "Write 실패");
            e.printStackTrace();
        }
    }

    /**
     * 시작일부터 종료일까지 날짜별 파일을 읽어 합산
     *
     * @param freqType    빈도 타입
     * @param adsNo       광고번호
     * @param controlType 이벤트 타입
     * @param startDate   시작일 (yyyyMMdd)
     * @param endDate     종료일 (yyyyMMdd)
     * @throws IOException
     */
    public String readFreqFile(String freqType, String adsNo, String controlType, String startDate, String endDate) throws IOException {
        String dateString, freq = null;
        String FileName;
        BufferedReader reader;
        File target;
        InputStreamReader isReader;
        FileInputStream fis;
        int freqSum = 0;
        Date start = null, end = null;
        try {
            // A parse failure leaves start or end null; the diffOfDate call below then throws a
            // NullPointerException outside any try, which reaches the caller.
            start = dFormat.parse(startDate);
            end = dFormat.parse(endDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Files are read only when the span starts today or earlier and ends today or later;
        // otherwise the result is "0".
        if (diffOfDate(start) >= 0 && diffOfDate(end) <= 0) {
            // Days are counted inclusively: a start three days before the end loops four times.
            for (int i = 0; i < (diffOfDate(start, end) + 1); i++) {
                try {
                    Calendar cal = Calendar.getInstance();
                    // The Calendar is built from the string's substrings, keeping the current time
                    // of day; the month is reduced by 1 because Calendar months start at 0.
                    cal.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(4, 6)) - 1, Integer.parseInt(startDate.substring(6, 8)));
                    if (i != 0) {
                        cal.add(cal.DATE, i);
                    }
                    dateString = dFormat.format(cal.getTime());
                    FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_" + dateString + "_" + controlType + ".txt";
                    target = new File(FileName);
                    // A missing day's file makes FileInputStream throw; the catch skips that day
                    // and the loop goes on, unlike readFreqFile1.
                    fis = new FileInputStream(target);
                    if (fis != null) {
                        isReader = new InputStreamReader(fis);
                        reader = new BufferedReader(isReader);
                        freq = reader.readLine();
                        // The first line must be a whole number; any other content makes parseInt
                        // throw and that day is skipped.
                        freqSum += Integer.parseInt(freq);
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the sum as a decimal string, "0" when nothing was read.
        freq = freqSum + "";
        return freq;
    }

    /**
     * 오늘부터 지난 기간 동안의 날짜별 파일을 읽어 합산
     * 파일이 없는 날짜를 만나면 그때까지의 합을 반환
     *
     * @param freqType    빈도 타입
     * @param adsNo       광고번호
     * @param controlType 이벤트 타입
     * @param period      기간
     * @throws IOException
     */
    public String readFreqFile1(String freqType, String adsNo, String controlType, int period) throws IOException {
        String dateString, freq = null;
        String FileName;
        BufferedReader reader;
        File target;
        InputStreamReader isReader;
        FileInputStream fis;
        int freqSum = 0;
        // Walks back from today: i = 0 is today, i = 1 yesterday, up to period - 1 days ago; a
        // period of 0 or less returns "0".
        for (int i = 0; i < period; i++) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 00);
                cal.set(Calendar.MINUTE, 00);
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 0);
                if (i != 0) {
                    cal.add(cal.DATE, -i);
                }
                dateString = dFormat.format(cal.getTime());
                FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_" + dateString + "_" + controlType + ".txt";
                target = new File(FileName);
                if (target.exists()) {
                    fis = new FileInputStream(target);
                    if (fis != null) {
                        isReader = new InputStreamReader(fis);
                        reader = new BufferedReader(isReader);
                        freq = reader.readLine();
                        freqSum += Integer.parseInt(freq);
                        fis.close();
                    }
                } else {
                    // Stops at the first missing day and returns the sum so far; for example, with
                    // files for today and yesterday only and period 7, those two counts are added.
                    return String.valueOf(freqSum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        freq = String.valueOf(freqSum);
        return freq;
    }

    /**
     * 미디어 폴더 안의 파일 경로를 반환하고 상위 폴더가 없으면 생성하는 메소드
     *
     * @param fileName 파일명
     */
    public File getButtonPath(String fileName) {
        File f = new File(_MEDIA_PATH_, fileName);
        // The parent is the media folder, created when missing; the file itself is not created,
        // only its path is returned.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    /**
     * 오늘과의 날짜 차이를 구하는 메소드
     *
     * @param date 날짜
     */
    public int diffOfDate(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();
        // Positive when the date lies before today's midnight; a date two days ago gives 2, today
        // gives 0 and tomorrow gives -1.
        long result = today.getTime() - date.getTime();
        // Integer division drops any partial day, so a span of 23 hours counts as 0.
        result = result / ((1000 * 60 * 60 * 24));

        return (int) result;

    }

    public int diffOfDate(Date date1, Date date2) {
        // Whole days from date1 to date2, negative when date2 is earlier.
        long result = date2.getTime() - date1.getTime();
        result = result / ((1000 * 60 * 60 * 24));

        return (int) result;

    }


    /**
     * Reads only today's counter file and returns its first line as a number string, or "0" when
     * the file is missing or its content cannot be parsed.
     */
    public String readTodayFreqFile(String freqType, String adsNo, String controlType) throws IOException {

        String dateString, freq = null;
        String FileName;
        BufferedReader reader;
        File target;
        InputStreamReader isReader;
        FileInputStream fis;
        int freqSum = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 00);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 00);
            cal.set(Calendar.MILLISECOND, 0);
            dateString = dFormat.format(cal.getTime());
            FileName = _FREQ_PATH_ + "/" + freqType + "_" + adsNo + "_" + dateString + "_" + controlType + ".txt";
            VLog.e("#DEBUG#", "readTodayFreqFile dateString : " + FileName);
            target = new File(FileName);
            if (target.exists()) {
                fis = new FileInputStream(target);
                if (fis != null) {
                    isReader = new InputStreamReader(fis);
                    reader = new BufferedReader(isReader);
                    freq = reader.readLine();
                    freqSum += Integer.parseInt(freq);

                    fis.close();
                }
            } else {
                return String.valueOf(freqSum);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        freq = freqSum + "";
        VLog.e("#DEBUG#", "readTodayFreqFile count : " + freq);
        return freq;


    }
}
