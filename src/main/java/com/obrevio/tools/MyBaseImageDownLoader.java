package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName MyBaseImageDownLoader 用于load video thumbnail,and all file local image
 **/
public class MyBaseImageDownLoader extends BaseImageDownloader {
    public MyBaseImageDownLoader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        String filePath = Scheme.FILE.crop(imageUri);
        // The video check comes first, so a video file is decoded as a thumbnail rather than
        // streamed as raw bytes.
        if (isVideoFileUri(imageUri)) {
            return getVideoThumbnailStream(filePath);
        }else if(filePath.startsWith("content://")){
            Uri uri=Uri.parse(filePath);
            return context.getContentResolver().openInputStream(uri);
        } else {
            BufferedInputStream  bfis = new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
            // Wrapping with the file length gives the loader the total size; the int cast limits
            // this to files under about 2 GB.
            return new ContentLengthInputStream(bfis, (int) new File(filePath).length());
        }
    }

    // 判断视频扩展名
    private boolean isVideoFileUri(String imageUri)
    {
        // The type is decided by the file extension only, not by reading the file's contents.
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        if (type != null && type.startsWith("video/"))
        {
            return true;
        }
        return false;
    }

    // 获取视频缩略图的方法
    private InputStream getVideoThumbnailStream(String filePath)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // FULL_SCREEN_KIND asks for a large frame rather than the small micro thumbnail.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bitmap != null)
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 0 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                return new ByteArrayInputStream(bos.toByteArray());
            }
        }
        // Returns null when no frame could be extracted, leaving that case to the image loader.
        return null;
    }
}
