// Stand-in for pdfviewpager's PDFPagerAdapter: one page of the PDF per ViewPager page, rendered with the platform's
// PdfRenderer. A relative file name is looked up in the app's cache folder, where RemotePDFViewPager stores it.
// A file the renderer cannot open shows no pages.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            close();
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        synchronized (this) {
            if (renderer != null) {
                PdfRenderer.Page page = renderer.openPage(position);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                view.setImageBitmap(bitmap);
            }
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            descriptor = null;
        }
    }
}
