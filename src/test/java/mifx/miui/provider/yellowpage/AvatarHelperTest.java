package mifx.miui.provider.yellowpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import mifx.miui.provider.yellowpage.model.YellowPageSite;
import mifx.miui.provider.yellowpage.utils.YellowPageDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarHelperTest {
    @Rule
    public final YellowPageServer server = new YellowPageServer();

    @Test
    public void aNumbersAvatarIsSetOnItsImageView() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("bank.png", png.toByteArray());
        YellowPageDao.insert(context, YellowPageSite.fromJson("{\"sid\":7,\"sName\":\"City Bank\",\"sName_py\":\"city bank\","
                + "\"provider\":1,\"thumbnail\":\"bank.png\",\"phone\":[{\"phone\":\"95588\",\"norPhone\":\"95588\","
                + "\"contactName\":\"Hotline\",\"contactName_py\":\"hotline\",\"hide\":0}]}"));

        ImageView view = new ImageView(context);
        AvatarHelper.loadAvatar(context, view, null, "95588", 0);
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
