/*
 * Lists the cloud files and folders of the current user's current folder and handles taps on them.
 * mCfds maps a folder path to its entries. getCount, getItem and getView look up the activity's
 * current path on every call, so changing that path switches the visible list. getView binds each
 * row and starts a CloudThumbnailTask to set its icon. Taps open folders by setting a new current
 * path and calling OnFolderClickedListener. On files, the result depends on the activity's mode
 * value: finish with the file, toggle its selection, or refuse. Selections live in the activity's
 * selected map, keyed by viewable path.
 */
package com.welmerel.bizcal.ui.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.BitmapCachingUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.dorderex.noos.auth.User;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class AttachmentFilePickerAdapter extends BaseAdapter {

	private final AttachmentActivity mActivity;
	/**
	 * Holds only the most recently started thumbnail task. The click handlers and a failing task
	 * cancel this one. It is package-visible so the task can reach it through the activity's
	 * adapter.
	 */
	CloudThumbnailTask mCloudThumbnailTask;
	private final OnFolderClickedListener mOnFolderClickedListener;
	/**
	 * Raw map from folder path string to a List of CloudStorageFileData. It is read live on every
	 * call and never copied.
	 */
	private final HashMap mCfds;


	AttachmentFilePickerAdapter(AttachmentActivity activity, HashMap cfds, OnFolderClickedListener listener) {
		mCfds = cfds;
		mActivity = activity;
		mOnFolderClickedListener = listener;
	}

	@Override
	public int getCount() {
		// Returns 0 when the map, the current user or the list for the current path is missing.
		if (mCfds != null) {
			User user = mActivity.mUserServiceViewModel.getCurrentUser();
			if (user != null) {
				String path = mActivity.getCfdPath(user).getPath();

				List<CloudStorageFileData> encloseCfds = (List<CloudStorageFileData>) mCfds.get(path);
				if (encloseCfds != null) {
					return encloseCfds.size();
				}
			}
		}
		return 0;
	}

	@Override
	public CloudStorageFileData getItem(int position) {
		if (mCfds != null) {
			User user = mActivity.mUserServiceViewModel.getCurrentUser();
			if (user != null) {
				String path = mActivity.getCfdPath(user).getPath();

				List<CloudStorageFileData> encloseCfds = (List<CloudStorageFileData>) mCfds.get(path);
				// Out-of-range positions, including negative ones, return null instead of
				// throwing.
				if (encloseCfds != null && position < encloseCfds.size() && position >= 0) {
					return encloseCfds.get(position);
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the folder changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User user = mActivity.mUserServiceViewModel.getCurrentUser();
		final AttachmentFilePickerAdapter.ViewHolder holder;
		// A new row caches its child views in a ViewHolder tag; a recycled row reuses them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.attachment_file_picker_row, parent, false);

			holder = new AttachmentFilePickerAdapter.ViewHolder();

			holder.fileIcon = (ImageView) convertView.findViewById(R.id.attachment_file_picker_row_file_icon);
			holder.fileTitle = (TextView) convertView.findViewById(R.id.attachment_file_picker_row_file_title);
			holder.fileSubtitle = (TextView) convertView.findViewById(R.id.attachment_file_picker_row_file_subtitle);
			holder.fileSize = (TextView) convertView.findViewById(R.id.attachment_file_picker_row_file_size);
			holder.fileCheckbox = (CheckBox) convertView.findViewById(R.id.attachment_file_picker_row_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (AttachmentFilePickerAdapter.ViewHolder) convertView.getTag();
		}

		if (Util.isRightToLeft(mActivity)) {
			holder.fileTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
			holder.fileSubtitle.setTextDirection(View.TEXT_DIRECTION_RTL);
			holder.fileSize.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		// Records which position this row now shows. Thumbnail tasks compare it with their own
		// position to detect that the row was recycled.
		holder.position = position;

		CloudStorageFileData temp = null;
		if (user != null) {
			String path = mActivity.getCfdPath(user).getPath();

			List<CloudStorageFileData> encloseCfds = (List<CloudStorageFileData>) mCfds.get(path);
			if (encloseCfds != null && position < encloseCfds.size()) {
				temp = encloseCfds.get(position);
			}
		}

		// A final copy so the click lambdas below can capture it; it stays null without a user or
		// a matching list.
		final CloudStorageFileData cfd = temp;

		if (cfd != null) {
			// file size
			if (cfd.isFolder()) {
				holder.fileSize.setVisibility(View.GONE);
				holder.fileCheckbox.setVisibility(View.GONE);
			} else {
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.fileSize.setText(getSpanFileSize(cfd));
				// The checkbox appears only in mode 1. It is checked when the selected map
				// contains this entry as a value.
				if (mActivity.getMode() == 1) {
					holder.fileCheckbox.setVisibility(View.VISIBLE);
					holder.fileCheckbox.setChecked(mActivity.getSelectedCfds().containsValue(cfd));
				} else if (mActivity.getMode() != 1) {
					holder.fileCheckbox.setVisibility(View.GONE);
				}
			}

			// Each bind starts a new task. If the executor rejects it, the error is logged and
			// that task object is cancelled.
			try {
				mCloudThumbnailTask = new CloudThumbnailTask(mActivity, position, holder, cfd, user);
				mCloudThumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {
				LogUtil.logException(e);
				mCloudThumbnailTask.cancel(true);
			}

			// file title
			if (!cfd.isFolder()) {
				holder.fileTitle.setText(AttachmentUtil.getSpannableFileTitle(mActivity, cfd));
			} else {
				holder.fileTitle.setText(cfd.getName());
			}

			// file subtitle
			if (getFileSubtitle(cfd) == null) {
				holder.fileSubtitle.setVisibility(View.GONE);
			} else {
				holder.fileSubtitle.setVisibility(View.VISIBLE);
				holder.fileSubtitle.setText(getFileSubtitle(cfd));
			}
		}

		convertView.setOnClickListener(v -> {
			// While an operation is in progress, taps only show a snackbar. Otherwise the latest
			// thumbnail task is cancelled before navigating or selecting.
			if (!mActivity.isOperationInProgress()) {
				if (mCloudThumbnailTask != null) {
					mCloudThumbnailTask.cancel(true);
				}
				if (cfd != null) {
					if (cfd.isFolder()) {
						// A copy with only id, path and name becomes the activity's current path.
						// The listener then gets the user and the whole map to load or refresh the
						// next level.
						CloudStorageFileData nextLevelFolder = new CloudStorageFileData(
								cfd.getId(),
								cfd.getPath(),
								cfd.getName());

						mActivity.setCfdPath(nextLevelFolder, user);
						// The path is lowercased with Locale.ROOT before the lookup, so the
						// shared-folder set matches only lowercase paths.
						if (mActivity.getSharedFolderPaths().contains(cfd.getPath().toLowerCase(Locale.ROOT))) {
							holder.fileIcon.setImageDrawable(mActivity.getSharedFolderDrawable());
						} else {
							holder.fileIcon.setImageDrawable(mActivity.getFolderDrawable());
						}

						if (mOnFolderClickedListener != null) {
							mOnFolderClickedListener.onFolderClicked(user, mCfds);
						}
					} else {
						// Mode 2 rejects file taps. Mode 0 toggles the file's selection and
						// finishes attaching. Any other mode flips the checkbox, toggles the
						// selection and refreshes the toolbar title.
						if (mActivity.getMode() == 2) {
							SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.attachment_error_select_upload_folder_file_clicked), -1);
						} else //noinspection ConstantConditions
							if (mActivity.getMode() == 0) {
								updateSelectedValues(cfd);
								mActivity.finishAttach();
							} else {
								holder.fileCheckbox.setChecked(!holder.fileCheckbox.isChecked());
								updateSelectedValues(cfd);
								mActivity.updateToolbarTitle();
							}
					}
				}
			} else {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.attachment_error_file_picker_loading_click), -1);
			}
		});

		// Folders and mode 2 leave the long click unconsumed. Otherwise the picker update and the
		// latest thumbnail task are cancelled, the file is opened, and the event is consumed.
		convertView.setOnLongClickListener(v -> {
			if (cfd != null) {
				if (cfd.isFolder()) {
					return false;
				}
				if (mActivity.getMode() == 2) {
					SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.attachment_error_select_upload_folder_file_clicked), -1);
					return false;
				} else {
					mActivity.cancelUpdateFilePickerTask();
					if (mCloudThumbnailTask != null) {
						mCloudThumbnailTask.cancel(true);
					}
					AttachmentUtil.openCfd(mActivity, user, cfd);
					return true;
				}
			}
			return false;
		});

		return convertView;
	}

	private String getFileSubtitle(CloudStorageFileData cfd) {
		if (cfd.getModifiedTime() != null) {
			return SharedDateTimeUtil.formatFileDate(mActivity, cfd.getModifiedTime(), false);
		}
		return null;
	}

	/**
	 * Shrinks the text after the first space to 75% size; a string such as "1.5 MB" gets a smaller
	 * " MB". A string without a space is returned unchanged.
	 */
	private  Spannable getSpanFileSize(CloudStorageFileData cfd) {
		String s = AttachmentUtil.getReadableByteCount(cfd.getSize());
		Spannable sb = new SpannableString(s);

		if (s.contains(" ")) {
			sb.setSpan(new RelativeSizeSpan(0.75f), s.indexOf(" "), s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return sb;
	}

	/**
	 * onPreExecute shows a folder icon, a generic icon or a cached thumbnail on the UI thread.
	 * doInBackground fetches a thumbnail from cloud storage into the memory cache. onPostExecute
	 * applies the result only if the holder still shows the same position.
	 */
	public static class CloudThumbnailTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference mActivityReference;
		private final CloudStorageFileData mCfd;
		private final int mPosition;
		private final ViewHolder mHolder;
		private final User mUser;
		/**
		 * Decided once from the file extension; unsupported types skip any download.
		 */
		private final boolean mSetThumbnail;
		private boolean mError = false;
		private Bitmap mBitmap;

		CloudThumbnailTask(AttachmentActivity activity, int position, ViewHolder holder, CloudStorageFileData cfd, User user) {
			mActivityReference = new WeakReference<>(activity);
			mPosition = position;
			mHolder = holder;
			mCfd = cfd;
			mUser = user;
			mSetThumbnail = DrawableThumbnailUtil.canHandleThumbnail(FileUtil.getExtension(cfd.getName()));
		}

		@Override
		protected void onPreExecute() {
			if (((AttachmentActivity) mActivityReference.get()).isOperationInProgress()) {
				this.cancel(true);
			}
			// A recycled holder now showing another position is left untouched.
			if (mHolder.position == mPosition) {
				if (mCfd.isFolder()) {
					mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutFolder());
					if (((AttachmentActivity) mActivityReference.get()).getSharedFolderPaths().contains(mCfd.getPath().toLowerCase(Locale.ROOT))) {
						mHolder.fileIcon.setImageDrawable(((AttachmentActivity) mActivityReference.get()).getSharedFolderDrawable());
					} else {
						mHolder.fileIcon.setImageDrawable(((AttachmentActivity) mActivityReference.get()).getFolderDrawable());
					}
				} else {
					// With a cached bitmap, it is shown at once and the task is cancelled.
					// AsyncTask then calls onCancelled instead of onPostExecute.
					if (BitmapCachingUtil.getBitmapFromMemCache(mCfd.getPath()) == null) {
						mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutIcon());
						mHolder.fileIcon.setImageDrawable(DrawableThumbnailUtil.getAttachmentDrawable(((AttachmentActivity) mActivityReference.get()), mCfd.getName()));
					} else {
						mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutThumbnail());
						mHolder.fileIcon.setImageBitmap(BitmapCachingUtil.getBitmapFromMemCache(mCfd.getPath()));
						this.cancel(true);
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without thumbnail support the bitmap stays null, so onPostExecute shows the generic
			// file icon.
			if (!mSetThumbnail) {
				mBitmap = null;
				return null;
			}

			// The cache is checked again because another task may have filled it since
			// onPreExecute.
			if (BitmapCachingUtil.getBitmapFromMemCache(mCfd.getPath()) != null) {
				mBitmap = BitmapCachingUtil.getBitmapFromMemCache(mCfd.getPath());
			} else {
				InputStream in = null;
				if (((AttachmentActivity) mActivityReference.get()).isOperationInProgress()) {
					this.cancel(true);
				} else {
					try {
						// The storage service is chosen by user type and attachment token; a null
						// service yields no bitmap.
						CloudStorage cloudStorage = CloudStorage.Companion.service(mUser.getType(), ((AttachmentActivity) mActivityReference.get()).mUserServiceViewModel.getAttachmentToken(mUser));
						if (cloudStorage != null) {
							in = cloudStorage.loadThumbnailInputStream(((AttachmentActivity) mActivityReference.get()), mCfd);
							mBitmap = BitmapFactory.decodeStream(in, null, null);

							// The decoded bitmap is cached under the file path, so later binds of
							// the same file skip the download.
							BitmapCachingUtil.addBitmapToMemoryCache(mCfd.getPath(), mBitmap);

							try {
								in.close();

							} catch (IOException e) {
								LogUtil.logException(e);
							}
						} else {
							mBitmap = null;
						}
					} catch (Exception e) {
						mError = true;
						LogUtil.logE("BC2_AttachmentActivity", "thumbnail error on file: " + mCfd.getName() + " with message " + e.getMessage());
						mBitmap = null;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mHolder.position == mPosition) {
				if (mCfd.isFolder()) {
					mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutFolder());
					if (((AttachmentActivity) mActivityReference.get()).getSharedFolderPaths().contains(mCfd.getPath().toLowerCase(Locale.ROOT))) {
						mHolder.fileIcon.setImageDrawable(((AttachmentActivity) mActivityReference.get()).getSharedFolderDrawable());
					} else {
						mHolder.fileIcon.setImageDrawable(((AttachmentActivity) mActivityReference.get()).getFolderDrawable());
					}
				} else {
					// A loaded bitmap switches to thumbnail layout with an animated change;
					// otherwise the row falls back to the icon layout and generic drawable.
					if (mBitmap != null) {
						mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutThumbnail());
						DrawableThumbnailUtil.imageViewAnimatedChange(((AttachmentActivity) mActivityReference.get()), mHolder.fileIcon, mBitmap);
					} else {
						mHolder.fileIcon.setLayoutParams(((AttachmentActivity) mActivityReference.get()).getLayoutIcon());
						mHolder.fileIcon.setImageDrawable(DrawableThumbnailUtil.getAttachmentDrawable(((AttachmentActivity) mActivityReference.get()), mCfd.getName()));
					}
				}
				// After an error, the adapter's latest task is cancelled, which may be a different
				// task than this one.
				if (mError) {
					if (((AttachmentActivity) mActivityReference.get()).getAdapter().mCloudThumbnailTask != null) {
						((AttachmentActivity) mActivityReference.get()).getAdapter().mCloudThumbnailTask.cancel(true);
					}
				}
			}

		}
	}

	/**
	 * Toggles selection by viewable path with "/" as separator: a missing key is added, an
	 * existing one is removed.
	 */
	private void updateSelectedValues(CloudStorageFileData cfd) {
		String path = cfd.getViewablePath("/");
		if (!mActivity.getSelectedCfds().containsKey(path)) {
			mActivity.getSelectedCfds().put(path, cfd);
		} else {
			mActivity.getSelectedCfds().remove(path);
		}
	}

	public interface OnFolderClickedListener {
		void onFolderClicked(User user, HashMap cfds);
	}

	public static class ViewHolder {
		private int position;
		private ImageView fileIcon;

		private TextView fileTitle;
		private TextView fileSubtitle;
		private TextView fileSize;
		private CheckBox fileCheckbox;
	}

}
