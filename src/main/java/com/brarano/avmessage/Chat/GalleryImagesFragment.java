/*
 * Shows a grid of every image path that the MediaStore external images table returns, and hands
 * the tapped path to the hosting activity. The host must implement OnFragmentInteractionListener,
 * which onAttach enforces. onCreateView wires the click handler but attaches the adapter only when
 * READ_EXTERNAL_STORAGE is already granted; otherwise the grid stays empty until
 * setAdapterToGallery is called. The ImageAdapter constructor runs the MediaStore query and stores
 * the result in the fragment's images field, which both getView and the click handler index by
 * position.
 */
package com.brarano.avmessage.Chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brarano.avmessage.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GalleryImagesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GalleryImagesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryImagesFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so a pick made while it is null is dropped silently
     * by onButtonPressed.
     */
    private OnFragmentInteractionListener mListener;

    private GridView gallery;
    /**
     * Null until an ImageAdapter is built, then replaced by each new adapter's query result. Grid
     * positions index directly into this list.
     */
    private ArrayList<String> images;

    public GalleryImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GalleryImagesFragment.
     */
    public static GalleryImagesFragment newInstance() {
        // The arguments bundle is left empty, and nothing in this class reads it.
        GalleryImagesFragment fragment = new GalleryImagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_gallery_images, container, false);
        gallery = (GridView) convertView.findViewById(R.id.galleryGridView);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap before any adapter has loaded paths finds images null or empty and does
                // nothing. Otherwise position matches the index getView used for that cell.
                if (images != null && !images.isEmpty()) {
                    onButtonPressed(images.get(position));
                }
            }
        });
        // Without the grant, no query runs and no adapter is set here.
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setAdapterToGallery();
        }

        return convertView;
    }

    /**
     * Needs onCreateView to have run first, because gallery is only assigned there. Each call
     * re-queries MediaStore and replaces images.
     */
    public void setAdapterToGallery() {
        if (getActivity() != null) {
            gallery.setAdapter(new ImageAdapter(getActivity()));
        }
    }

    public void onButtonPressed(String imagePath) {
        if (mListener != null) {
            mListener.onGalleryImagePicked(imagePath);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException, so a host that cannot receive picks crashes on
        // attach rather than losing clicks later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class ImageAdapter extends BaseAdapter {
        private Activity context;

        public ImageAdapter(Activity localContext) {
            context = localContext;
            images = getAllShownImagesPath(context);
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the path; code that needs the path reads
            // images.get(position), as the click handler does.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView picturesView;
            // Reuses the ImageView the grid hands back. Only new cells get scale type and a fixed
            // 270 by 270 pixel size.
            if (convertView == null) {
                picturesView = new ImageView(context);
                picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                picturesView.setLayoutParams(new GridView.LayoutParams(270, 270));
            } else {
                picturesView = (ImageView) convertView;
            }
            // Glide loads the file path asynchronously and shows the placeholder drawable until
            // the cropped image is ready.
            Glide.with(context).load(images.get(position)).placeholder(R.drawable.img_place_holder).centerCrop().into(picturesView);
            return picturesView;
        }

        /**
         * Getting All Images Path.
         *
         * @param activity the activity
         * @return ArrayList with images Path
         */
        private ArrayList<String> getAllShownImagesPath(Activity activity) {
            Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor;
            int column_index_data, column_index_folder_name;
            ArrayList<String> listOfAllImages = new ArrayList<String>();
            String absolutePathOfImage = null;
            String[] projection = {MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            // With no selection and no sort order, every row the provider returns is read, in the
            // provider's default order.
            cursor = activity.getContentResolver().query(localUri, projection, null, null, null);
            // A null cursor gives an empty list and therefore an empty grid.
            if (cursor == null) {
                return listOfAllImages;
            }
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            column_index_folder_name = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                // Each row's DATA value is added as returned, with no de-duplication or filtering.
                absolutePathOfImage = cursor.getString(column_index_data);
                listOfAllImages.add(absolutePathOfImage);
            }
            cursor.close();
            return listOfAllImages;
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the path string taken from the DATA column of the tapped row.
         */
        void onGalleryImagePicked(String image_uri);
    }
}
