/*
 * Shows avatar assets as cards with a thumbnail, a price badge, a download spinner and a selection
 * border, and starts a redeem or a download when a card is tapped. onBindViewHolder draws each
 * card from its AvatarAsset (point, redeem id, isUpdatedAsset, download flag) and from the global
 * ApplicationUtilities.ASSET_SELECTED_POSITION. A tap either hands a priced, unredeemed asset to
 * the listener's redeem callback or calls the holder's downloadAsset. That method starts a
 * DownloadAssetManager download, polls its status on a background thread and posts the result
 * through the holder's Handler, which updates the list and notifies the listener. The adapter-wide
 * isAssetDownloadInProgress flag lets one download run at a time, and downloadAvatarAsset lets the
 * host start a download directly.
 */
package com.brarano.avmessage.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.Model.AvatarAsset;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.DownloadAssetManager;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.AppPreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AvatarAssetAdapter extends RecyclerView.Adapter<AvatarAssetAdapter.AvatarViewHolder> {


    private Context mContext;
    private List<AvatarAsset> mAssetList;
    private int lastPosition = -1;
	private static final int FADE_DURATION = 300;

	private ImageLoader imageLoader;
	String choiceThumbUrl = null;
	boolean isGenderClicked = false;
	private boolean isAssetDownloadInProgress = false;
	public PreferenceStore preferenceStore;
	/**
	 * Overwritten by every onCreateViewHolder call, so it may be bound to any position or to none.
	 */
	AvatarViewHolder avatarViewHolder;
	AssetSelectListener assetSelectListener;
	AppPreferenceStore appPreferenceStore;
	/**
	 * Stays null until the adapter is attached to a RecyclerView.
	 */
	private RecyclerView mRecyclerView;

    /**
     * onAssetRedeemClicked receives taps on priced, unredeemed assets; onAssetItemSelected fires
     * once an asset is ready, and for "Eye Glass" assets also when a download starts, with
     * refreshGlass true only for that type.
     */
    public interface AssetSelectListener{
        void onAssetItemSelected(int position, AvatarAsset asset, boolean refreshGlass);
        void onAssetRedeemClicked(int position, AvatarAsset asset);
    }


	public AvatarAssetAdapter(Context mContext, AssetSelectListener assetSelectListener) {
        this.mContext = mContext;
		preferenceStore = new PreferenceStore(mContext);
		this.assetSelectListener = assetSelectListener;
		appPreferenceStore = new AppPreferenceStore(mContext);
    }


	/**
	 * The list is held by reference, so the downloads' changes to its elements are visible to the
	 * caller.
	 */
	public AvatarAssetAdapter(Context mContext, List<AvatarAsset> mAssetList, AssetSelectListener assetSelectListener) {
        this.mContext = mContext;
        this.mAssetList = mAssetList;
		preferenceStore = new PreferenceStore(mContext);
		this.assetSelectListener = assetSelectListener;
		appPreferenceStore = new AppPreferenceStore(mContext);
    }

	public void setProgress(){
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Kept so that downloadAvatarAsset can look up the holder currently showing a position.
		mRecyclerView = recyclerView;
	}

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avatar_customize_card, parent, false);
		avatarViewHolder =  new AvatarViewHolder(view);
        return avatarViewHolder;
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        AvatarAsset asset = mAssetList.get(position);

		// A null or empty point counts as 0; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		int requiredPoint = 0;
		if (!TextUtils.isEmpty(asset.getPoint())) {
			requiredPoint = Integer.valueOf(asset.getPoint());
		}

		// For example, point "20" with an empty redeem id shows "20"; once a redeem id is set or
		// the point becomes "0", the badge turns INVISIBLE and keeps its layout space.
		if (requiredPoint > 0 && TextUtils.isEmpty(asset.getRedeemId())){
			holder.txtReqPoint.setVisibility(View.VISIBLE);
			holder.txtReqPoint.setText(String.valueOf(requiredPoint));
		}
		else {
			holder.txtReqPoint.setVisibility(View.INVISIBLE);
		}

		choiceThumbUrl = asset.getThumbImage();

		// Recycled holders keep the alpha and spinner of their previous item, so both branches set
		// them explicitly.
		if (asset.isUpdatedAsset){
			if (holder.progressBar.getVisibility() == View.VISIBLE){
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			Picasso.with(mContext)
					.load(choiceThumbUrl)
					.placeholder(R.drawable.img_place_holder)
					.into(holder.choiceIcon);
			holder.choiceIcon.setImageAlpha(255);
		}
		else {

			Picasso.with(mContext)
					.load(choiceThumbUrl)
					.placeholder(R.drawable.img_place_holder)
					.into(holder.choiceIcon);

			// Dimmed until the asset has been downloaded
			holder.choiceIcon.setImageAlpha(50);

			// The spinner follows the model's download flag rather than the view, so a recycled
			// card shows the state of the asset it now holds.
			if (asset.isDownloadInProgress()){
				if (holder.progressBar.getVisibility() == View.INVISIBLE) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (holder.progressBar.getVisibility() == View.VISIBLE) {
					holder.progressBar.setVisibility(View.INVISIBLE);
				}
			}

		}

        // downloadAsset notifies both the old and the new selected positions, so only one card has
        // the selected border.
        if (ApplicationUtilities.ASSET_SELECTED_POSITION == position) {
            holder.imgCustomizeItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border_selected));
        } else {
            holder.imgCustomizeItemLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dotted_border));
        }
    }

	@Override
	public int getItemCount() {
		return mAssetList.size();
	}

    /**
     * Setting the point to "0" hides the price badge on the next bind. The download goes through
     * the holder shown at that position, or the most recently created one if none is shown.
     */
    public void downloadAvatarAsset(AvatarAsset asset, int position){
		mAssetList.get(position).setPoint("0");
		// findViewHolderForAdapterPosition returns null for a position that is not laid out.
		AvatarViewHolder holder = mRecyclerView == null ? null
				: (AvatarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
		if (holder == null) {
			holder = avatarViewHolder;
		}
        holder.downloadAsset(asset, position);
    }

    /**
     * Holds the views of one card and handles its tap; it reads and writes the adapter's list,
     * flag and listener.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {


        public ImageView choiceIcon;
        public TextView assetsName;
        public LinearLayout imgCustomizeItemLayout;
        ProgressBar progressBar;
		AvatarTextView txtReqPoint;
		/**
		 * Created on the thread that builds the holder, the main thread during onCreateViewHolder,
		 * and used to bring poll results back to the UI.
		 */
		private Handler handler = new Handler();

        public AvatarViewHolder(View view) {
            super(view);
            choiceIcon = (ImageView) view.findViewById(R.id.imgCustomizeItem);
            assetsName = (TextView) view.findViewById(R.id.assetsName);
			assetsName.setVisibility(View.GONE);
			txtReqPoint = (AvatarTextView) view.findViewById(R.id.txtReqPoint);
			txtReqPoint.setVisibility(View.GONE);
            imgCustomizeItemLayout = (LinearLayout) view.findViewById(R.id.imgCustomizeItemLayout);
            progressBar = (ProgressBar) view.findViewById(R.id.progressAvatarLoad);
            imgCustomizeItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
			// getAdapterPosition returns -1 (NO_POSITION) when the item was removed or a layout is
			// pending, which the check below rejects.
			final int position = getAdapterPosition();
            switch (v.getId()) {

                case R.id.imgCustomizeItemLayout:
					if (getAdapterPosition() == -1) {
						return;
					}
					// This flag is shared by the whole adapter, so taps are ignored while any
					// download is running. It is cleared by the success and failure callbacks,
					// the already-queued case or the already-downloaded branch.
					if (!isAssetDownloadInProgress) {
						AvatarAsset asset = mAssetList.get(position);
						// A priced asset not yet redeemed is redeemed with points first
						if (!TextUtils.isEmpty(asset.getPoint()) && Integer.valueOf(asset.getPoint()) > 0 && TextUtils.isEmpty(asset.getRedeemId())) {
							assetSelectListener.onAssetRedeemClicked(position, asset);
						} else {
							downloadAsset(asset, position);
						}
					}

            }
        }



		/**
		 * Must be called with the gate open; it closes it at once, and each path below reopens it,
		 * immediately or from a posted callback.
		 */
		public void downloadAsset(final AvatarAsset avatarAsset, final int position){

			isAssetDownloadInProgress = true;

			// Refresh the border of the previously and newly selected items
			notifyItemChanged(ApplicationUtilities.ASSET_SELECTED_POSITION);
			ApplicationUtilities.ASSET_SELECTED_POSITION = position;
			notifyItemChanged(ApplicationUtilities.ASSET_SELECTED_POSITION);

			// A non-empty queue id means this asset's download was already queued, so no second
			// download is started.
			String queueId = appPreferenceStore.getAssetQueueId(avatarAsset.getAssetId());

			if (!avatarAsset.isUpdatedAsset) {
				// The list element and the passed asset may be different objects, so both are
				// flagged.
				mAssetList.get(position).setDownloadInProgress(true);
				avatarAsset.setDownloadInProgress(true);

				// The listener hears about glasses before the file arrives, so it can refresh at
				// once.
				if (avatarAsset.getAssetTypeName().equals("Eye Glass")) {
					assetSelectListener.onAssetItemSelected(position, avatarAsset, true);
				}

				if (TextUtils.isEmpty(queueId)) {
					progressBar.setVisibility(View.VISIBLE);
					File file = new File(mContext.getExternalFilesDir(null) + "/brarano/avasset/");
					// The returned id is what the polling thread passes to getDownloadStatus.
					final long id = DownloadAssetManager.getDownloadAssetInstance().downloadAsset("4", file, "avasset/", mContext,
							avatarAsset.getFilePathAndroid(), avatarAsset.getAssetId(),
							avatarAsset.getUpdateDate(), position);


					// Poll the download status until it reports success or failure, then update the UI
					final Thread t =new Thread(new Runnable() {
						@Override
						public void run() {
							Boolean delayLoop = true;
							while (delayLoop) {
								// Polling stops when the status is exactly the string "successfull"
								// or "failed". Those literals have to match what getDownloadStatus
								// returns.
								String status = DownloadAssetManager.getDownloadAssetInstance().getDownloadStatus(mContext, id);
								if (status.equals("failed")) {
									delayLoop = false;
									// The spinner hides, the gate reopens and the queue id is
									// forgotten, so a later tap downloads the asset again.
									handler.post(new Runnable() {
										@Override
										public void run() {
											appPreferenceStore.clearAssetQueueReference(avatarAsset.getAssetId());
											progressBar.setVisibility(View.INVISIBLE);
											mAssetList.get(position).setDownloadInProgress(false);
											isAssetDownloadInProgress = false;
										}
									});
								} else if (status.equals("successfull")) {
									delayLoop = false;

									handler.post(new Runnable() {
										@Override
										public void run() {
											// The alpha gives this card immediate feedback;
											// notifyItemChanged then rebinds it from
											// isUpdatedAsset being true.
											choiceIcon.setImageAlpha(255);
											mAssetList.get(position).isUpdatedAsset = true;
											avatarAsset.isUpdatedAsset = true;
											notifyItemChanged(position);

											progressBar.setVisibility(View.INVISIBLE);
											mAssetList.get(position).setDownloadInProgress(false);
											isAssetDownloadInProgress = false;

											// EYE_WEAR_SELECTED_POSITION is recorded only for
											// glasses.
											if (avatarAsset.getAssetTypeName().equals("Eye Glass")) {
												ApplicationUtilities.EYE_WEAR_SELECTED_POSITION = position;
												assetSelectListener.onAssetItemSelected(position, avatarAsset, true);
											} else {
												assetSelectListener.onAssetItemSelected(position, avatarAsset, false);
											}
										}
									});
								}
							}
						}
					});
					t.start();


				} else {
					// The gate reopens without polling, while the model's download flag set above
					// stays true, so the next bind shows the spinner for this asset.
					isAssetDownloadInProgress = false;
				}
			}
			else {
				// An updated asset is bound at full alpha without a spinner, so this flag does not
				// change its card.
				avatarAsset.setDownloadInProgress(true);

				if (avatarAsset.getAssetTypeName().equals("Eye Glass")) {
					ApplicationUtilities.EYE_WEAR_SELECTED_POSITION = position;
					assetSelectListener.onAssetItemSelected(position, avatarAsset, true);
				} else {
					assetSelectListener.onAssetItemSelected(position, avatarAsset, false);
				}
				isAssetDownloadInProgress = false;
			}



		}




    }


}
