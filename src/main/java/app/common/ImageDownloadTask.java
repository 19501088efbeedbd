/*
 * Downloads a fixed set of PNG icons, plus optional folder, custom-button and banner-menu images,
 * into the app's private files directory, then signals the main screen. onPreExecute shows a
 * progress dialog. doInBackground collects URLs from AppConfig.paramMap, the folder JSON settings
 * and BannerManager slots 0 to 9, saving each optional image's derived name in PrefStore, then
 * writes each URL to filesDir/powerapp_<name>.png. onPostExecute dismisses the dialog and sends
 * empty message 0 to the handler. imgStrToImgName produces both the stored preference names and
 * the file names.
 */
package app.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.quavalio.powerapp.farfawnet.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDownloadTask extends AsyncTask<String, Void, Void> {

	/**
	 * The activity supplies both the PrefStore context and getFilesDir(); the handler is told when
	 * the whole run ends.
	 */
	private Activity activity;
	private MainActivity.MainHandler handler;
	private ProgressDialog progressDialog;

	public ImageDownloadTask(Activity activity, MainActivity.MainHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	private String imgStrToImgName(String imgUrl) {
		String imgName = imgUrl.trim();
		// A name without the "powerapp_" prefix starts after the last slash.
		int start = imgName.indexOf("powerapp_") >= 0 ? imgName.indexOf("powerapp_") : imgName.lastIndexOf('/') + 1;
		// If the URL has no ".png", indexOf returns -1 and substring throws. The caller's outer
		// catch then ends the whole download run.
		imgName = imgName.substring(start, imgName.indexOf(".png"));
		return imgName;
	}
	
	/**
	 * Copies one byte per read() call until end of stream. It closes neither stream, so the caller
	 * must close both.
	 */
	private void copyStream(InputStream inputStream, OutputStream os) throws IOException
    {
         int n= 0;

         while (true)
         {
             n = inputStream.read();

             if (-1 == n)   break;

             os.write(n);
         }

         // Flushing pushes any buffered bytes to the file before the caller closes it.
         os.flush();
    }

	@Override
	protected Void doInBackground(String... params) {
		
		InputStream in = null;
		OutputStream os = null;
		
		try {
			// The image names derived below are stored here so other screens can find the matching
			// downloaded files.
			PrefStore prefStore = new PrefStore(activity);
			
			// 이미지 경로 리스트
			ArrayList<String> imgList = new ArrayList<String>();
			// The twelve base icons are always queued. A key missing from paramMap adds null,
			// which throws at trim() in the download loop and stops every download after it.
			imgList.add(AppConfig.paramMap.get(AppConfig.backPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.forwardPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.deliveryPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.invitePath));
			imgList.add(AppConfig.paramMap.get(AppConfig.reviewPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.pushPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.menuPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.homePath));
			imgList.add(AppConfig.paramMap.get(AppConfig.categoryPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.mypagePath));
			imgList.add(AppConfig.paramMap.get(AppConfig.basketPath));
			imgList.add(AppConfig.paramMap.get(AppConfig.refreshPath));
			
			// Folder images and custom buttons are processed only when folderYn is exactly "Y".
			if(AppConfig.paramMap.get(AppConfig.folderYn) != null && AppConfig.paramMap.get(AppConfig.folderYn).equals("Y")) {
				String folderType = AppConfig.paramMap.get(AppConfig.folderType);
				if(folderType != null) {
					try {
						// getString throws when "url_open" or "url_close" is absent. The inner
						// catch contains that failure, so custom buttons and later images still
						// load.
						JSONObject folderTypeJSONObject = new JSONObject(folderType);
						String urlOpen = folderTypeJSONObject.getString("url_open");
						String urlClose = folderTypeJSONObject.getString("url_close");
						if(urlOpen != null && !urlOpen.isEmpty()) {
							imgList.add(urlOpen);
							// The stored name is imgStrToImgName's result, without the "powerapp_"
							// prefix that the download loop may add to the file name.
							prefStore.putString(AppConfig.powerappFOpenImg, imgStrToImgName(urlOpen));
						}
						if(urlClose != null && !urlClose.isEmpty()) {
							imgList.add(urlClose);
							prefStore.putString(AppConfig.powerappFCloseImg, imgStrToImgName(urlClose));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				String folderCustomMenuBtn = AppConfig.paramMap.get(AppConfig.folderCustomMenuBtn);
				if(folderCustomMenuBtn != null) {
					// This parse has no inner catch, so malformed JSON or a missing
					// "custom_name"/"custom_img" key jumps to the outer catch and no image is
					// downloaded.
					JSONArray folderCustomMenuBtnJSONArray = new JSONArray(folderCustomMenuBtn);
					int size = folderCustomMenuBtnJSONArray.length();
					for(int i = 0; i < size; i++) {
						JSONObject jsonObj = folderCustomMenuBtnJSONArray.getJSONObject(i);
						String customName = jsonObj.getString("custom_name");
						String customImg = jsonObj.getString("custom_img");
						
						// Only the first matching name in the chain is applied; a custom_name
						// matching none of them is skipped without queuing its image.
						if(customName != null) {
							if(customName.equals(AppConfig.sns)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.snsPath, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.delivery)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.deliveryPathLink, imgStrToImgName(customImg));
							}  else if(customName.equals(AppConfig.tel)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.telPath, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.product)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.productPath, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.cartfree)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.cartfreePath, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.bookmark)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.bookmarkPath, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom1Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom1Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom2Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom2Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom3Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom3Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom4Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom4Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom5Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom5Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom6Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom6Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom7Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom7Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom8Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom8Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom9Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom9Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom10Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom10Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom11Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom11Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom12Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom12Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom13Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom13Path, imgStrToImgName(customImg));
							} else if(customName.equals(AppConfig.custom14Key)) {
								imgList.add(customImg);
								prefStore.putString(AppConfig.custom14Path, imgStrToImgName(customImg));
							}

						}
					}
				}
			}
			
			// The scrap image is optional and is queued only when configured, with no preference
			// entry.
			if(AppConfig.paramMap.get(AppConfig.scrapPath) != null) {
				imgList.add(AppConfig.paramMap.get(AppConfig.scrapPath));
			}
			
			// ::: Custom Menu Downloader ::: //
			BannerManager bannerManager = BannerManager.getInstance();
			// Banner slots 0 to 9 map to customMenu1Path through customMenu10Path; an empty slot
			// adds nothing.
			BannerManager.MenuItem item = bannerManager.getItem(0);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu1Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(1);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu2Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(2);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu3Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(3);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu4Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(4);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu5Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(5);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu6Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(6);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu7Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(7);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu8Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(8);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu9Path, imgStrToImgName(item.url));
			}
			item = bannerManager.getItem(9);
			if(item != null) {
				imgList.add(item.url);
				prefStore.putString(AppConfig.customMenu10Path, imgStrToImgName(item.url));
			}
			
			// 이미지 다운로드 후 파일 로 저장
			for(int i = 0; i < imgList.size(); i++)
			{
				String imgUrl = imgList.get(i);
				imgUrl = imgUrl.trim();
				
				imgUrl = imgStrToImgName(imgUrl);
				// A name taken after the last slash gets the prefix here.
				if(imgUrl.indexOf("powerapp_") == -1) {
					imgUrl = "powerapp_" + imgUrl;
				}
				
				// Each file lands in the app-private files directory, overwriting any earlier
				// download with the same name.
				String filePath = activity.getFilesDir() + "/" + imgUrl + ".png";
				
				// The original untrimmed URL is fetched, not the derived name.
				try {
					in = new URL(imgList.get(i)).openStream();
					if(in == null) continue;
					
					File file = new File(filePath);
					// The FileOutputStream is opened only after the network stream opens, so a
					// failed fetch leaves any existing file untouched.
					os = new FileOutputStream(file);
					
					copyStream(in, os);
					in.close();
					os.close();
					
				} catch (FileNotFoundException e) {
					// FileNotFoundException (for example, an HTTP 404 from openStream) skips only
					// this image. Any other IOException reaches the outer catch and ends the loop.
					continue;
				}
			}
			os.close();
		} catch(Exception e) {
			// Every failure is only logged, so onPostExecute still runs normally.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(progressDialog != null) progressDialog.dismiss();
		// Message 0 is sent whether or not the downloads succeeded, so the receiver cannot tell a
		// failed run from a good one.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPreExecute() {
		if(progressDialog != null) progressDialog.dismiss();
		// The dialog appears on the UI thread before doInBackground starts and stays until
		// onPostExecute.
		progressDialog = ProgressDialog.showProgress(activity, "", "", true, false, null);
	}
}
