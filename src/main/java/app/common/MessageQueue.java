/*
 * Collects upload form fields in a shared map, then sends a byte array as a multipart/form-data
 * POST on a background task and hands the server reply back to the calling activity. Callers fill
 * the map with putParam before calling uploadFromMain or uploadFromBlank, and the "host" entry
 * decides the target URL. The context must be that same activity type, because results are cast to
 * it. UploadTask writes the fields, then the bytes as a part named "file". On the UI thread it
 * either shows a failure toast or sends the reply to the listener as message 1.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.quavalio.powerapp.farfawnet.BlankActivity;
import com.quavalio.powerapp.farfawnet.MainActivity;
import com.quavalio.powerapp.farfawnet.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MessageQueue
{
	/**
	 * Gives the field names and their order for ordinary uploads; only keys with a non-null value
	 * in params are written.
	 */
	private String[] formKeys = new String[]{
			"host",                                         // 호스트
			"code",
			"img_maxwidth",                                 // 허용크기
			"img_resize",                                   // 사이즈줄임여부
			"servername",                                   // 서버명
			"url",
			"org",
			"device_type",	                                // 디바이스 타입
			"mini_bgcolor",									// 배경색상
			"Btype",
			"mini_size",
			"mini_space",	                                // 간격
			"fileobj_name",
			"type",
	};

	/**
	 * Gives the field order for uploads flagged by an "isBaroTalk" entry; fields are written by
	 * position in this array, not by the map's own keys.
	 */
	private String[] baroFormKeys = new String[]{
			"fileobj_name",
			"mode",
			"auth_code",
			"user_no",
			"no",
	};

	private Context context;
	private HashMap<String, String> params;

	public MessageQueue(Context context)
	{
		this.context = context;
		params = new HashMap<String, String>();
	}

	/**
	 * No task starts when host is missing or matches neither rule, and the listener is then never
	 * called. An exact match with the board upload host gets "/app.upload.html" appended. A host
	 * containing "baro/upload.html" is used as the whole path and first switches the activity to
	 * FILE_UPLOAD, which onPostExecute later turns into COMPLETE.
	 */
	public void uploadFromBlank(byte [] bytes, String fileName, BlankActivity.UploadHandler listener)
	{
		UploadTask task = new UploadTask(bytes, listener);

		String host = params.get("host");
		if (host != null)
		{
			if (host.equals(AppConfig.boardUploadHost))
			{
				task.execute("http://" + host + "/app.upload.html");
			}
			else if (host.contains("baro/upload.html"))
			{
				BlankActivity blankActivity = (BlankActivity) context;
				blankActivity.setState(BlankActivity.ViewState.FILE_UPLOAD);
				task.execute("http://" + host);
			}
		}
	}

	/**
	 * Routes the same way as uploadFromBlank, but the context is cast to MainActivity and its
	 * listener receives the reply.
	 */
	public void uploadFromMain(byte [] bytes, String fileName, MainActivity.UploadHandler listener)
	{
		UploadTask task = new UploadTask(bytes, listener);

		String host = params.get("host");
		if (host != null)
		{
			if (host.equals(AppConfig.boardUploadHost))
			{
				task.execute("http://" + host + "/app.upload.html");
			}
			else if (host.contains("baro/upload.html"))
			{
				MainActivity mainActivity = (MainActivity) context;
				mainActivity.setState(MainActivity.ViewState.FILE_UPLOAD);
				task.execute("http://" + host);
			}
		}
	}

	/**
	 * Valid for 0 up to getKeyCount() - 1; a larger index throws ArrayIndexOutOfBoundsException.
	 */
	public String getKey(int idx)
	{
		return formKeys[idx];
	}

	public HashMap<String, String> getParams()
	{
		// Returns the live map, so changes made through it, or an upload removing keys, are seen
		// by every later call.
		return params;
	}

	public int getKeyCount()
	{
		return formKeys.length;
	}

	public void putParam(String key, String value)
	{
		params.put(key, value);
	}

	private class UploadTask extends AsyncTask<String, Void, String>
	{
		private String response = null;
		private MainActivity.UploadHandler mainListener;
		private BlankActivity.UploadHandler blankListener;
		/**
		 * Chooses which listener and which activity type onPostExecute uses; only the
		 * BlankActivity constructor sets it to true.
		 */
		private boolean fromBlank = false;
		byte[] m;

		private ProgressDialog progressDialog;

		public UploadTask(byte [] m, MainActivity.UploadHandler listener)
		{
			this.m = m;
			mainListener = listener;
		}

		public UploadTask(byte [] m, BlankActivity.UploadHandler listener)
		{
			this.m = m;
			blankListener = listener;
			fromBlank = true;
		}

		@Override
		protected String doInBackground(String... urls)
		{
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			int bytesRead, bytesAvailable, bufferSize;
			int maxBufferSize = 1024;
			try
			{
				String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				AppUtils.log(AppUtils.LogLevel.ERROR, "url :" + urls[0]);
				URL url = new URL(urls[0]);

				ByteArrayInputStream fin = new ByteArrayInputStream(m);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");

				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				DataOutputStream out = new DataOutputStream(con.getOutputStream());

				// Checked before anything is removed from the map; the flag entry itself is never
				// written as a field.
				boolean isBaroTalk = params.containsKey("isBaroTalk");

				out.writeBytes(twoHyphens + boundary + end);

				if (isBaroTalk)
				{
					// These removals change the shared map, so a later upload through the same
					// instance finds no host and starts no task until host is put again.
					params.remove("isBaroTalk");
					params.remove("host");
					// After the removals, the map size sets how many baroFormKeys entries are
					// written in array order, so the map is expected to hold exactly the first
					// count of those keys. For example, three remaining entries write
					// fileobj_name, mode and auth_code.
					int count = params.size();
					for (int n = 0; n < count; n++)
					{
						out.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"" + end, baroFormKeys[n]));
						out.writeBytes(end);
						out.write(params.get(baroFormKeys[n]).getBytes("UTF-8"));
						out.writeBytes(end);
						out.writeBytes(twoHyphens + boundary + end);
					}
				}
				else
				{
					for (int n = 0; n < formKeys.length; n++)
					{
						if (formKeys[n] != null && params.get(formKeys[n]) != null)
						{
							out.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"" + end, formKeys[n]));
							out.writeBytes(end);
							out.write(params.get(formKeys[n]).getBytes("UTF-8"));
							out.writeBytes(end);
							out.writeBytes(twoHyphens + boundary + end);
						}
					}
				}

				out.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + fileName + "\"" + end);
				out.writeBytes(end);

				bytesAvailable = fin.available();
				// Copies at most 1024 bytes per pass. A 2500-byte image is written as 1024, 1024
				// and 452 bytes; available() is then 0 and read returns 0 or -1, ending the loop,
				// and an empty array writes no file bytes.
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				bytesRead = fin.read(buffer, 0, bufferSize);
				AppUtils.log(AppUtils.LogLevel.ERROR, "image byte is " + bytesRead);

				while (bytesRead > 0)
				{
					out.write(buffer, 0, bufferSize);
					bytesAvailable = fin.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fin.read(buffer, 0, bufferSize);
				}

				out.writeBytes(end);
				// The boundary with two trailing hyphens closes the multipart body.
				out.writeBytes("--" + boundary + "--" + end);

				fin.close();
				out.flush();

				int status = con.getResponseCode();
				AppUtils.log(AppUtils.LogLevel.ERROR, "status :" + status);

				InputStream is;
				// Statuses of 400 and above expose their body only through the error stream; that
				// body is read and logged but not returned.
				if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
				{
					is = con.getErrorStream();
				}
				else
				{
					is = con.getInputStream();
				}

				int ch;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				while ((ch = is.read()) != -1)
				{
					b.write(ch);
				}
				is.close();
				// An error status leaves response null, so the upload counts as failed.
				if (status < HttpURLConnection.HTTP_BAD_REQUEST)
				{
					response = b.toString("UTF-8");
				}
				AppUtils.log(AppUtils.LogLevel.ERROR, "result = " + response);

				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			// On failure the activity state is cleared to null, whichever route the upload took.
			if (result == null)	// 실패!!!!
			{
				Toast.makeText(context, context.getString(R.string.failedUploadAfterTry_txt), Toast.LENGTH_LONG).show();
				if (!fromBlank)
				{
					((MainActivity) context).setState(null);
				}
				else
				{
                    ((BlankActivity) context).setState(null);
				}
			}
			else
			{
				if (!fromBlank)
				{
					// Only the baro route set FILE_UPLOAD, so a board-host upload leaves the state
					// unchanged here.
					if (((MainActivity) context).getState() == MainActivity.ViewState.FILE_UPLOAD)
					{
						((MainActivity) context).setState(MainActivity.ViewState.COMPLETE);
					}

					Message m = new Message();
					m.what = 1;
					m.obj = result;

					mainListener.sendMessage(m);
				}
				else
				{
					if (((BlankActivity) context).getState() == BlankActivity.ViewState.FILE_UPLOAD)
					{
						((BlankActivity) context).setState(BlankActivity.ViewState.COMPLETE);
					}

					Message m = new Message();
					m.what = 1;
					m.obj = result;

					blankListener.sendMessage(m);
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
			}
			// Every upload shows a progress dialog, which onPostExecute dismisses.
			progressDialog = ProgressDialog.showProgress(context, "", "", true, false, null);
		}

	}
}
