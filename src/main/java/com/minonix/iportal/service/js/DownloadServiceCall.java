/*
 * Carries out the JavaScript download action: fetches downloadUrl over HTTP with the page's
 * cookies, saves the body under the SD card's Download folder and then offers to open it. call
 * creates a DownloadTask, and its startDownload runs an AsyncTask whose background step names the
 * file from the response and writes it while publishing progress. A progress dialog scaled to 1000
 * cancels the task, and onPostExecute opens the file with an ACTION_VIEW intent or deletes a
 * partial file on failure. The url, mimetype, file and progressDialog fields are shared by these
 * steps, and no callback result is sent.
 */
package com.minonix.iportal.service.js;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.minonix.iportal.stream.CountOutputStream;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class DownloadServiceCall implements JsCall {

	@Override
	public Result call(WebView webView, String input,
					   Map<String, String> actionParams, Callback callback) {
		// Only the download action is handled, and it always uses OPTION_DOWN, so files get a
		// unique name rather than the reusable temp path.
		if ("download".equals(input)) { // function name : download
			String downloadUrl = actionParams.get("downloadUrl"); // 请求下载文档路径
			
			DownloadTask task = new DownloadTask(downloadUrl, "application/octet-stream");
			task.startDownload(DownloadTask.OPTION_DOWN, webView);
		}
		return null;
	}

	class DownloadTask {

		/**OPTION_DOWN 为下载*/
		final static int OPTION_DOWN = 1;

		/**OPTION_OPEN 为打开*/
		final static int OPTION_OPEN = 0;
		ProgressDialog progressDialog;

		String url;
		String mimetype;

		public DownloadTask(String url, String mimetype) {
			this.url = url;
			this.mimetype = mimetype;
		}

		private String getExtension(File f) {
			String ext = "";
			String fileName = f.getName();
			int i = fileName.lastIndexOf(".");

			if (i > 0) {
				ext = fileName.substring(i + 1);
			}
			return ext;
		}

		/**
		 * Reads the filename parameter only when Content-Disposition has exactly one element. The
		 * value's ISO-8859-1 bytes are re-read as UTF-8, so a UTF-8 name that the HTTP layer
		 * decoded byte by byte comes back as the right characters; if that fails the name stays
		 * null.
		 */
		private String getFileName(HttpResponse response) {
			Header header = response.getFirstHeader("Content-Disposition");

			String name = null;

			if (header != null) {
				HeaderElement[] hes = header.getElements();
				if (hes.length == 1) {
					HeaderElement he = hes[0];
					NameValuePair pair = he.getParameterByName("filename");
					if (pair != null) {

						try {
							name = new String(pair.getValue().toString().getBytes("ISO-8859-1"), "utf-8");
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}
			}
			return name;
		}

		/**
		 * Keeps only the part after the last '/' or '\', so "a/b\c.pdf" becomes "c.pdf" and the
		 * result names a file directly inside the target folder; "." and ".." become empty so
		 * createFile falls through to the next name source.
		 */
		private String baseName(String name) {
			if (name == null) {
				return null;
			}
			int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			String base = name.substring(sep + 1);
			if (base.equals(".") || base.equals("..")) {
				return "";
			}
			return base;
		}

		/**
		 * Name sources in order: the Content-Disposition filename, then the URL's last path
		 * segment, then the current time in milliseconds.
		 */
		private File createFile(String sdPath, int ops, String contentDisposition) {
			String name = null;
			String extension = null;

			if (contentDisposition != null && contentDisposition.indexOf(";") != -1) {
				ParameterMap pm = new ParameterMap(";");
				pm.setIgnoreNameCace(true);
				pm.parseParameters(contentDisposition);
				name = pm.getParameterValue("filename");

				if (name != null) {
					// Leading and trailing quotes are stripped separately, so a quoted name like
					// "rep.pdf" loses both marks.
					if (name.startsWith("\"")) {
						name = name.substring(1);
					}
				}
				if (name != null) {
					if (name.endsWith("\"")) {
						name = name.substring(0, name.length() - 1);
					}
				}
			}

			name = baseName(name);

			if (name == null || name.length() == 0) {
				URL url = null;
				try {
					url = new URL(this.url);
				} catch (MalformedURLException e) {
					SeuLogUtil.error(e);
				}
				// Takes the last path segment and URL-decodes it, e.g. /files/a%20b.doc gives "a
				// b.doc"; the %5B and %5D written into url before the request decode back to
				// brackets.
				name = url.getPath().substring(url.getPath().lastIndexOf("/") + 1);
				try {
					name = URLDecoder.decode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				name = baseName(name);
			}

			if (name == null || name.length() == 0) {
				name = System.currentTimeMillis() + "";
			}

			// Splits at the last dot, so "a.tar.gz" gives name a.tar and extension gz; a name
			// without a dot keeps extension null and gets no suffix.
			int extPos = name.lastIndexOf(".");
			if (extPos != -1) {
				String orgin = name;
				name = orgin.substring(0, extPos);
				extension = orgin.substring(extPos + 1);
			}
			if (ops == OPTION_OPEN) {
				// The temp path is the MdUtil.MD5 value of the URL, so repeat requests for the
				// same URL map to the same file, which is what lets doInBackground reuse it.
				File temp = new File(sdPath + "/Download/temp/" + MdUtil.MD5(url) + (extension == null ? "" : ("." + extension)));

				if (!temp.getParentFile().exists()) {

					temp.getParentFile().mkdirs();
				}
				return temp;
			} else {

				File temp = new File(sdPath + "/Download/" + name + (extension == null ? "" : ("." + extension)));

				if (!temp.getParentFile().exists()) {

					temp.getParentFile().mkdirs();
				}
				// Counts upward until a free name is found: with rep.pdf taken the file becomes
				// rep_1.pdf, then rep_2.pdf.
				int i = 1;
				while (temp.exists()) {
					temp = new File(sdPath + "/Download/" + name + ("_" + (i++)) + (extension == null ? "" : ("." + extension)));

				}
				return temp;
			}

		}

		File file;

		public void startDownload(final int option, final WebView webView) {
			// Without an SD path only a toast is shown and no task or dialog is created.
			String sdPath = SeuMobileUtil.getSDPath();
			if (sdPath == null) {
				ToastUtil.show("找不到sd卡目录，下载失败");
				return;
			}
			// The background result is always a two-slot array: the HTTP response (null when an
			// existing OPEN file is reused) and the exception or null.
			final AsyncTask<Object, Long, Object[]> task = new AsyncTask<Object, Long, Object[]>() {

				HttpGet get;

				@Override
				protected Object[] doInBackground(Object... params) {
					HttpResponse res = null;
					try {
						String sdPath = (String) params[0];
						if (option == OPTION_OPEN) {
							if (file.exists()) {

								return new Object[]{ null, null };
							}
						}

						HttpClient httpClient = new DefaultHttpClient();
						// Brackets are percent-encoded because HttpGet parses the string as a URI,
						// which rejects raw '[' and ']'; the field itself is overwritten, so later
						// uses see the encoded form.
						url = url.replace("[", "%5B").replace("]", "%5D");
						get = new HttpGet(url);
						// Sends the cookies stored for this URL so the server sees the same
						// session as the page.
						String cookieString = SeuMobileUtil.getCookieManager().getCookie(url);
						get.setHeader(new BasicHeader("Cookie", cookieString));
						res = httpClient.execute(get);
						// Any other status writes nothing but still returns the response, and
						// onPostExecute then reports failure.
						if (res.getStatusLine().getStatusCode() == 200) {

							Header[] headers = res.getAllHeaders();
							for (Header h : headers) {
								if (h.getName().equalsIgnoreCase("Content-Type")) {
									if (h.getValue() != null) mimetype = h.getValue();
								}
							}
							String fileName = getFileName(res);
							String contentDisposition = fileName == null ? null : "attachment; filename=" + fileName;
							HttpEntity entity = res.getEntity();
							file = createFile(sdPath, option, contentDisposition);
							writeToSDCard(file, entity);
						}

						return new Object[]{ res, null };
					} catch (Exception e) {
						SeuLogUtil.error(e);
						return new Object[]{ res, e };
					}

				}

				private void writeToSDCard(File file, HttpEntity entity) throws IOException {

					CountOutputStream out = null;
					// A negative length means unknown size; the count then never equals it, and
					// progress is only published every 8192 writes.
					final long length = entity.getContentLength();
					try {
						CountOutputStream.OnDataWrite onDataWriteCallback = new CountOutputStream.OnDataWrite() {
							int sum;
							int bufer = 1024 * 8;

							{
								sum = 0;
							}

							@Override
							public void onWrite(CountOutputStream out1) {
								// Counts onWrite calls; progress is published every 8192 calls or
								// once the written byte count reaches the content length, which
								// limits UI updates.
								sum++;
								long count1 = out1.getWriteCount();
								//每 bufer 次写入或写完时更新一下进度
								if (sum >= bufer || count1 == length) {
									sum = 0;
									publishProgress(length, count1);
								}
							}
						};

						out = new CountOutputStream(new BufferedOutputStream(new FileOutputStream(file)), onDataWriteCallback);
						entity.writeTo(out);
						out.flush();
					} finally {
						// Closes the stream even when writing fails; a close error is only logged,
						// while a write IOException still reaches doInBackground's catch.
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {

								SeuLogUtil.error(e);
							}
						}
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (get != null && !get.isAborted()) {
						get.abort();
					}
				}

				@Override
				protected void onPostExecute(Object[] result) {
					super.onPostExecute(result);
					Throwable t = (Throwable) result[1];
					HttpResponse res = (HttpResponse) result[0];
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (t == null) {
						// OPEN with a null response and no error means the cached file was reused,
						// and it is opened straight away.
						if (option == OPTION_OPEN && res == null) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri1 = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								//兼容7.0
								uri1 = FileProvider.getUriForFile(SeuMobileUtil.getContext()
										, SeuMobileUtil.getContext().getPackageName() + ".fileprovider", file);

							} else {
								uri1 = Uri.parse(file.toURI().toString());
							}
							it.setDataAndType(uri1, mimetype == null ? "*/*" : mimetype);
							Log.e("mimetype", "mimetype:" + mimetype);
							if (SeuMobileUtil.isIntentAvailable(webView.getContext(), it))
								webView.getContext().startActivity(it);
							return;
						}
						if (res.getStatusLine().getStatusCode() == 200) {
							ToastUtil.show("文件保存在:" + file.getAbsolutePath());
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								//兼容7.0
								uri = FileProvider.getUriForFile(SeuMobileUtil.getContext()
										, SeuMobileUtil.getContext().getPackageName() + ".fileprovider", file);

							} else {
								uri = Uri.parse(file.toURI().toString());
							}
							it.setDataAndType(uri, mimetype == null ? "*/*" : mimetype);

							if (SeuMobileUtil.isIntentAvailable(webView.getContext(), it))
								webView.getContext().startActivity(it);
							return;
						}

					}
					// Reached for exceptions and non-200 responses; any partly written file is
					// deleted.
					SeuLogUtil.error("DOWNLOAD", "DOWNLOAD FAILED" + (t == null ? "" : t.getMessage()));
					ToastUtil.show("下载失败");
					if (file != null && file.exists()) {
						file.delete();
					}
				}

				@Override
				protected void onProgressUpdate(Long... values) {
					super.onProgressUpdate(values);
					long file = values[0];
					long count = values[1];
					// Progress arrives as (total, written). A zero total shows 990 of 1000;
					// otherwise written bytes are scaled to 1000, e.g. 2,500,000 of 5,000,000
					// gives 500.
					if (file == 0) {
						progressDialog.setProgress(990);
						return;
					}
					if (file == count) {
						progressDialog.setProgress(1000);
					} else {
						progressDialog.setProgress((int) ((count * 1000d) / file));
					}
				}
			};
			task.execute(sdPath);

			progressDialog = CommonProgressDialog.createDownloadProgressDialog(webView.getContext(), null, "");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the background thread and leads to onCancelled,
					// which aborts the HTTP request.
					task.cancel(true);

				}
			});
			progressDialog.setMax(1000);
			progressDialog.show();

		}

	}
}
