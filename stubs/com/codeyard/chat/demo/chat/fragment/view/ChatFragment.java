/*
 * Stand-in for the codeyard chat SDK's ChatFragment (the SDK is not served; names are the ones
 * its callers use). The chat service is not available here, so the page shows no conversation
 * and sends nothing. What is local works: the camera, file and gallery pickers start with the
 * request codes the hosting activity handles (172, 301, 300), the camera writing to the file
 * CapturedImageProvider names.
 */
package com.codeyard.chat.demo.chat.fragment.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import app.chat.ChatConfig;
import app.chat.sdk.handler.FileNotValidHandler;
import app.chat.sdk.handler.MessageInputClickHandler;
import app.chat.sdk.media.camera.util.CapturedImageProvider;

public class ChatFragment extends Fragment {
    private static final int CAMERA_REQUEST_CODE = 172;
    private static final int IMAGE_PICKER_REQUEST_CODE = 300;
    private static final int FILE_PICKER_REQUEST_CODE = 301;

    private MessageInputClickHandler messageInputClickHandler;
    private FileNotValidHandler fileNotValidHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setInputHandlers(MessageInputClickHandler messageInputClickHandler, FileNotValidHandler fileNotValidHandler) {
        this.messageInputClickHandler = messageInputClickHandler;
        this.fileNotValidHandler = fileNotValidHandler;
    }

    public void openCamera() {
        File image = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "chat_" + System.currentTimeMillis() + ".jpg");
        CapturedImageProvider.setCapturedImage(image);
        Uri imageUri = FileProvider.getUriForFile(requireContext(), ChatConfig.INSTANCE.getFileProviderAuthority(), image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        requireActivity().startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        requireActivity().startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        requireActivity().startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
    }

    /**
     * The chat service that would send the photo is not available.
     */
    public void onImageCaptured(File image) {
    }

    /**
     * The chat service that would send the files is not available.
     */
    public void onFilesPicked(List<Uri> files) {
    }

    /**
     * The chat service that would send the images is not available.
     */
    public void onImagesPicked(List<Uri> images) {
    }

    /**
     * The chat service whose messages the page would show is not available.
     */
    public void onChatPageSelected() {
    }

    public void onChatPageUnselected() {
    }
}
