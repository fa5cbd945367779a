import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 *画布界面，用于绘制场景。定义画布的主要方法、参数
 *
 */
public class SplashCanvas extends FullCanvas implements Runnable {
  /**
   * 定义每帧刷新间隔（毫秒）
   */
  public int frameDelay = 50;

  /**
   * 定义持续时间
   */
  public long durationMillis = 2000L;

  /**
   * 定义已经过的时间
   */
  public long elapsedMillis = 0L;

        /**
         * 所属的MIDlet
         */
  public static MIDlet midlet;
        /**
         * LOGO图片
         */
  private Image logo;

        /**
         * 设置LOGO大小变量
         * 设置屏幕大小、位置
         */
  private int logoWidth, logoHeight, screenWidth, screenHeight, revealOffset;

  /**
   * 载入LOGO并设置为当前显示
   * @param midlet MIDlet
   */
  public SplashCanvas(MIDlet midlet) {
    // The MIDlet is kept in a static field, so getCurrentOtherDisplayable and startMidlet
    // always use the MIDlet of the most recently built splash.
    this.midlet = midlet;
    loadLogo();

    Display.getDisplay(midlet).setCurrent(this);
  }

  /**
   * 获取其他displayable
   * @return Displayable
   */
  public static Displayable getCurrentOtherDisplayable() {
    // Returns null both when nothing is shown and when the splash itself is current, so callers
    // only ever get a screen that is not a SplashCanvas.
    return (Display.getDisplay(midlet).getCurrent() != null) ?
        (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas ? null :
         Display.getDisplay(midlet).getCurrent()) : null;
  }

  /**
   * 设置帧
   *
   * @param delay int
   */
  public void setFrameDelay(int delay) {
    frameDelay = delay;
  }

  /**
   * 设置持续毫秒
   * @param millis long
   */
  public void setDurationMillis(long millis) {
    durationMillis = millis;
  }

  /**
   * 开始动画
   */
  public void startAnimation() {
    new Thread(this).start();
  }

  /**
   * 运行动画循环，到达持续时间后释放LOGO并交给MIDlet继续执行。
   */
  public void run() {
    // Time only advances while the canvas is shown, so a hidden splash keeps this thread spinning
    // without sleeping until it is shown again; it yields between checks, so that a compiled loop
    // still sees the display show it.
    while (elapsedMillis <= durationMillis) {

      //判断是不是正在显示
      if (isShown()) {

        // 帧起始时间
        long frameStart = System.currentTimeMillis();
        //推进动画
        advanceReveal();
        //画布重绘
        repaint();
        //立刻、很快执行此句，当重绘开始时
        serviceRepaints();
        //本帧耗时
        int frameTime = (int) (System.currentTimeMillis() - frameStart);
        //本帧耗时是否小于帧间隔
        if (frameTime < frameDelay) {
          try {
            // Sleeping the rest of the interval keeps frames about frameDelay apart; with 50 ms
            // and a 12 ms frame it sleeps 38 ms.
            Thread.sleep(frameDelay - frameTime);
          }
          catch (Exception e) {
          }
        }
        //累计帧间隔时间
        elapsedMillis = elapsedMillis + frameDelay;
      }
      else {
        Thread.yield();
      }
    }

    // The logo is dropped before the MIDlet continues, so any later paint of this canvas would
    // draw a null image.
    releaseLogo();

    //交给midlet继续执行
    try {
      startMidlet();
    }
    catch (Exception e) {
    }
  }

  private void releaseLogo() {
    logo = null;
    //执行 garbage collector.
    System.gc();
  }

  /**
   *载入LOGO
   */
  public void loadLogo() {

    // PNG文件头的数组
    byte[] header = new byte[] {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13,
        73, 72,
        68, 82, 0, 0, 0, 100, 0, 0, 0, 51, 8, 3, 0, 0, 0, 86, -73, 93, 41, 0, 0, 0, 105, 80,
        76, 84, 69, 54, 43, 0,
        -66, -97, 33, -1, -52, 0};

    byte[] buffer = null;

    // PNG文件尾部的数组
    byte[] footer = new byte[] {-74, 105, 25, -60, 115, 32, -98, 19, 123, -17, -63,
        2, 77, -26, 86, 58, 33, -103, 13,
        -13, 27, 89, -30, -32, 75, -120, -73, -24, -3, 127, -98, 53, 47, -62, 76,
        -13,
        -123, -101, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    ByteArrayOutputStream bout = null;

    //获取屏幕大小
    screenWidth = getWidth();
    screenHeight = getHeight();

    // The resource holds only the middle of a PNG; header, body and footer are joined before
    // decoding, so the order of the three writes matters.
    try {

      // 设置PNG要从哪里取
      InputStream stream = "".getClass().getResourceAsStream("/minisoyo.pak");

      //读取文件所有的输入节
      // available() may give less than the whole resource and a read may return less than
      // asked, so the stream is read to its end.
      bout = new ByteArrayOutputStream();
      buffer = new byte[512];
      for (int n; (n = stream.read(buffer)) > 0; ) {
        bout.write(buffer, 0, n);
      }
      buffer = bout.toByteArray();
      stream.close();

      bout = new ByteArrayOutputStream();

      //写入到输出流
      bout.write(header);
      bout.write(buffer);
      bout.write(footer);
      buffer = bout.toByteArray();

      bout.close();

      //创建图片，使用logo变量
      logo = Image.createImage(buffer, 0, buffer.length);

      //获取图片宽度、高度
      logoWidth = logo.getWidth();
      logoHeight = logo.getHeight();

    }
    catch (Exception e) {
      // Any failure in loading ends the MIDlet instead of showing a splash without a logo.
      midlet.notifyDestroyed();
    }
  }

  /**
   * 推进揭示动画
   */
  public void advanceReveal() {
    // The offset stops growing once it passes the logo width, moving 4 pixels per frame until
    // then.
    if (revealOffset > logoWidth) {
      return;
    }
    revealOffset = revealOffset + 4;
  }

  /**
   * 调用MIDlet的后续初始化与启动
   * @throws Exception
   */
  public void startMidlet() throws Exception {
       ((GameMidlet) midlet).initialize();
    ((GameMidlet) midlet).startGame();
  }

  /**
   * 绘制启动画面
   * @param g Graphics
   */
  protected void paint(Graphics g) {
    //设置颜色为白色
    g.setColor(0xffffff);

    //设置图形，左上角为（0，0）宽度、高度
    g.fillRect(0, 0, getWidth(), getHeight());
    //画出LOGO图像，居中于屏幕
    g.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

    // Lines are drawn every 2 pixels, giving the striped edge of the reveal.
    int lineSpacing = 2;

    //如果揭示偏移小于LOGO宽度的一半
    if (revealOffset < (logoWidth / 2)) {

      // A white box covers the middle of the logo and narrows from both sides by revealOffset;
      // with a 100 px logo and offset 20 the box is 60 px wide.
      g.fillRect( (screenWidth - logoWidth) / 2 + revealOffset,
                 (screenHeight - logoHeight) / 2,
                 logoWidth - 2 * revealOffset, logoHeight);
      for (int i = 0; i < revealOffset; i = i + lineSpacing) {
        g.drawLine( (screenWidth - logoWidth) / 2 + i, 0,
                   (screenWidth - logoWidth) / 2 + i, screenHeight);
        g.drawLine( (screenWidth - logoWidth) / 2 + logoWidth - i, 0,
                   (screenWidth - logoWidth) / 2 + logoWidth - i, screenHeight);
      }
    }
    else {
      // Past the halfway point the stripes shrink back toward the edges as the offset grows, until
      // none are left.
      for (int i = 0; i < logoWidth - revealOffset; i = i + lineSpacing) {
        g.drawLine( (screenWidth - logoWidth) / 2 + i, 0,
                   (screenWidth - logoWidth) / 2 + i, screenHeight);
        g.drawLine( (screenWidth - logoWidth) / 2 + logoWidth - i, 0,
                   (screenWidth - logoWidth) / 2 + logoWidth - i, screenHeight);
      }
    }

  }
}
