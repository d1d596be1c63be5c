/*
 * Supplies SWT images for files and folders. getFileIcon returns the shared directory icon for
 * directories, otherwise the icon of the program SWT associates with the file's extension, falling
 * back to a generic system image. The directory icon is Swing's system icon for the user home's
 * parent folder, converted from AWT to SWT image data by toSwtImageData. The static images are
 * created at class load through Display.getCurrent(), so the class must first be used on the SWT
 * UI thread.
 */
package com.epam.yplugin.ui;

import com.epam.yplugin.Activator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class SystemIcons {
  
  private static final String USER_HOME_PROPERTY = "user.home";
  public static final Image DIRECTORY_ICON = getSystemFileIcon(new File(System.getProperty(USER_HOME_PROPERTY)).getParentFile(), Display.getCurrent());
  /**
   * Images from getSystemImage belong to the Display and are shared, so callers must not dispose
   * them.
   */
  public static final Image FILE_ICON = Display.getCurrent().getSystemImage(SWT.ICON_QUESTION);
  public static final Image FOLDER_ICON = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
  
  public static Image getPluginImage(final String image) {
    return Activator.getDefault().getImageRegistry().get(image);
  }
  
  public static Image getFileIcon(final File file, final Display display) {
    if (file.isDirectory()) {
      return DIRECTORY_ICON;
    }
    // Program lookup is by extension: report.pdf gives .pdf, while a name with no dot, such as
    // Makefile, is passed whole.
    final String ext = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.')) : file.getName();
    final Program program = Program.findProgram(ext);
    final ImageData imageData = Objects.nonNull(program) ? program.getImageData() : null;
    if (Objects.nonNull(imageData)) {
      // A new Image is created on every call here, unlike the shared constants returned on the
      // other paths.
      return new Image(display, imageData);
    } else {
      return FILE_ICON;
    }
  }
  
  private static Image getSystemFileIcon(final File file, final Display display) {
    final java.awt.Image image = ((ImageIcon)FileSystemView.getFileSystemView().getSystemIcon(file)).getImage();
    
    if (image instanceof BufferedImage) {
      return new Image(display, toSwtImageData((BufferedImage) image));
    }
    
    // Any other AWT image is drawn into an ARGB buffer so that it takes the DirectColorModel path
    // of the conversion.
    final int width = image.getWidth(null);
    final int height = image.getHeight(null);
    final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = bi.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    
    return new Image(display, toSwtImageData(bi));
  }
  
  private static ImageData toSwtImageData (final BufferedImage image) {
    if (image.getColorModel() instanceof DirectColorModel) {
      final DirectColorModel colorModel = (DirectColorModel)image.getColorModel();
      final PaletteData palette = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(), colorModel.getBlueMask());
      final ImageData data = new ImageData(image.getWidth(), image.getHeight(), colorModel.getPixelSize(), palette);
      for (int y = 0; y < data.height; y++) {
        for (int x = 0; x < data.width; x++) {
          final int rgb = image.getRGB(x, y);
          // getRGB yields packed ARGB, e.g. 0x80FF0000 splits into red 255, green 0, blue 0 and
          // alpha 128. The palette then maps the RGB back to a pixel value through the model's
          // masks.
          final int pixel = palette.getPixel(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
          data.setPixel(x, y, pixel);
          if (colorModel.hasAlpha()) {
            data.setAlpha(x, y, (rgb >> 24) & 0xFF);
          }
        }
      }
      return data;
    } else if (image.getColorModel() instanceof IndexColorModel) {
      final IndexColorModel colorModel = (IndexColorModel)image.getColorModel();
      final int size = colorModel.getMapSize();
      final byte[] reds = new byte[size];
      final byte[] greens = new byte[size];
      final byte[] blues = new byte[size];
      colorModel.getReds(reds);
      colorModel.getGreens(greens);
      colorModel.getBlues(blues);
      final RGB[] rgbs = new RGB[size];
      for (int i = 0; i < rgbs.length; i++) {
        // Masking with 0xFF turns Java's signed bytes into the 0 to 255 range that RGB expects.
        rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
      }
      final PaletteData palette = new PaletteData(rgbs);
      final ImageData data = new ImageData(image.getWidth(), image.getHeight(), colorModel.getPixelSize(), palette);
      // IndexColorModel and SWT both use -1 to mean there is no transparent index.
      data.transparentPixel = colorModel.getTransparentPixel();
      final WritableRaster raster = image.getRaster();
      final int[] pixelArray = new int[1];
      for (int y = 0; y < data.height; y++) {
        for (int x = 0; x < data.width; x++) {
          // Raster samples are palette indices here, so they are copied as pixel values without
          // conversion.
          raster.getPixel(x, y, pixelArray);
          data.setPixel(x, y, pixelArray[0]);
        }
      }
      return data;
    }
    return null;
  }
}
