/*
 * Shows one received photo full screen, scaled to fit inside a cyan frame, and lets the player
 * save it under the game folder. The constructor turns the image data into a working image
 * (imageRef) and, for a GIF, also a list of decoded frames with their delays. It then builds a
 * separate texture and registers it to get textureId. On each render call the GIF frame moves on
 * once its delay has passed, the new frame is written into both imageRef and the texture, and the
 * texture is then drawn scaled into the screen. The download button writes either the raw GIF
 * bytes or imageRef as a PNG, and closing the screen releases the texture along with the GIF
 * images this screen built.
 */
package com.oblavio.photochat.client;

import com.oblavio.photochat.PhotoChat;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ImageScreen extends class_437 {
    /**
     * Id returned when the texture is registered; rendering draws it and closing releases it. It
     * stays null only if both the real and the fallback texture fail, which makes render show the
     * not-available message, unless updateGifFrame later registers a texture of its own.
     */
    private class_2960 textureId;
    /**
     * Texture whose image is replaced on each GIF frame change; null after the same double
     * failure, in which case updateGifFrame builds a new one.
     */
    private class_1043 texture;
    /**
     * Size of the first image, fixed at construction; layout and the info line use it even while
     * the 1x1 fallback texture is drawn, so the frame keeps the image's proportions.
     */
    private final int originalWidth;
    private final int originalHeight;
    /**
     * Image the download button saves as PNG; for a GIF it is rewritten with the frame being
     * shown.
     */
    private class_1011 imageRef;
    private final boolean isGif;
    /** Set when the image's texture failed and the black fallback texture stands in for it. */
    private boolean isFallback;
    private byte[] originalGifData; // 保存原始GIF数据用于下载

    // GIF 相关字段
    private List<class_1011> gifFrames;
    private List<Integer> frameDelays; // 帧延迟时间（毫秒）
    /**
     * Index into gifFrames of the frame on screen, advanced modulo the frame count.
     */
    private int currentFrame = 0;
    /**
     * Time in milliseconds when the current frame went up; it is set at construction, so the first
     * frame waits its full delay from the moment the screen is built.
     */
    private long lastFrameTime;

    /**
     * Order matters: one of the branches must set imageRef before its size is read below, and the
     * texture gets its own newly allocated image filled from imageRef rather than imageRef itself.
     */
    public ImageScreen(ClientImageManager.ImageData imageData) {
        super(class_2561.method_43471("text.photochat.sent_photo"));
        this.isGif = imageData.isGif();

        // 初始化 GIF 相关数据
        if (isGif) {
            try {
                // 保存原始GIF数据用于下载
                this.originalGifData = imageData.getGifData();
                // The raw bytes are stored before decoding starts, so even when decoding fails the
                // download button still writes them out as a .gif file.
                GifDecoder decoder = new GifDecoder(imageData.getGifData());
                List<class_1011> originalFrames = decoder.getFrames();
                this.frameDelays = decoder.getDelays();

                // 创建帧的深拷贝
                this.gifFrames = new ArrayList<>();
                for (class_1011 frame : originalFrames) {
                    // Every frame is copied into a new image held in gifFrames, so the list does
                    // not share image objects with the decoder's output, which is closed.
                    class_1011 copy = new class_1011(frame.method_4307(), frame.method_4323(), true);
                    copy.method_4317(frame);
                    frame.close();
                    this.gifFrames.add(copy);
                }

                // 设置初始帧
                class_1011 firstFrame = gifFrames.get(0);
                // The screen starts on frame 0, and an empty frame list has already thrown at
                // get(0) and lands in the catch below; imageRef gets its own image filled from the
                // first frame because updateGifFrame later writes into it.
                class_1011 initialImage = new class_1011(firstFrame.method_4307(), firstFrame.method_4323(), true);
                initialImage.method_4317(firstFrame);
                this.imageRef = initialImage;
            } catch (Exception e) {
                // Any failure while decoding or building frames drops to a one-frame animation of
                // the static image with a 100 ms delay; with a single frame, updateGifFrame
                // returns at once, so the picture stays still.
                e.printStackTrace();
                // 如果解码失败，回退到静态图片
                this.imageRef = imageData.getStaticImage();
                this.gifFrames = List.of(imageRef);
                this.frameDelays = List.of(100);
            }
        } else {
            // 静态图片直接使用
            this.imageRef = imageData.getStaticImage();
        }

        // Taken from imageRef, not from the texture, so a fallback texture later in the
        // constructor does not change these.
        this.originalWidth = imageRef.method_4307();
        this.originalHeight = imageRef.method_4323();
        this.lastFrameTime = System.currentTimeMillis();

        // 安全地创建纹理，避免崩溃
        try {
            // 使用图片副本创建纹理
            class_1011 textureImage = new class_1011(imageRef.method_4307(), imageRef.method_4323(), true);
            textureImage.method_4317(imageRef);
            // The texture is built around its own image and then registered with the client under
            // the given prefix; the returned id is what rendering and closing use.
            class_1043 tex = new class_1043(textureImage);
            tex.method_4524();
            this.texture = tex;
            this.textureId = class_310.method_1551().method_1531()
                    .method_4617("photochat", tex);
        } catch (Exception e) {
            // 如果创建纹理失败，记录错误并避免崩溃
            PhotoChat.LOGGER.error("Failed to create texture for image: " + e.getMessage());
            e.printStackTrace();

            // 尝试创建一个简单的黑色纹理作为fallback
            try {
                // The fallback is a single opaque black pixel; render stretches it over the whole
                // picture area, and isFallback adds a warning line under it.
                class_1011 fallbackImage = new class_1011(1, 1, true);
                fallbackImage.method_4305(0, 0, 0xFF000000); // 黑色像素
                class_1043 tex = new class_1043(fallbackImage);
                tex.method_4524();
                this.texture = tex;
                this.textureId = class_310.method_1551().method_1531()
                        .method_4617("photochat_fallback", tex);
                this.isFallback = true;
            } catch (Exception fallbackException) {
                PhotoChat.LOGGER.error("Failed to create fallback texture: " + fallbackException.getMessage());
                fallbackException.printStackTrace();
            }
        }
    }

    /**
     * Places the download button centred near the bottom, based on the current screen size: on a
     * 400x300 screen that is x = (400 - 80) / 2 = 160 and y = 300 - 20 - 15 = 265.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // 添加下载按钮，放在底部居中位置
        int buttonWidth = 80;
        int buttonHeight = 20;
        int x = (this.field_22789 - buttonWidth) / 2;
        int y = this.field_22790 - buttonHeight - 15; // 距离底部15像素

        this.method_37063(new CyanButtonWidget(
                x, y, buttonWidth, buttonHeight,
                class_2561.method_43471("text.photochat.download_button"),
                button -> saveImage()
        ));
    }

    /**
     * 保存图片到本地文件夹
     */
    private void saveImage() {
        // Any exception in this block is caught and reported to the player as a failed download; a
        // folder that cannot be created only shows up when the file is opened, and ends up there
        // too.
        try {
            // 获取 .minecraft 文件夹
            File mcFolder = class_310.method_1551().field_1697;

            // 创建照片保存目录
            File downloadFolder = new File(mcFolder, "photochat_downloads");
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }

            // 生成文件名：photo_yyyyMMdd_HHmmss
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));

            // The GIF branch needs the raw bytes, so a GIF whose bytes are null falls to the PNG
            // branch and saves imageRef instead. File names have one-second resolution, so two
            // saves in the same second share a name, and the stream below truncates the existing
            // file.
            if (isGif && originalGifData != null) {
                // 保存为 GIF
                File outFile = new File(downloadFolder, "photo_" + timestamp + ".gif");
                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                    fos.write(originalGifData);
                }

                // 显示成功消息
                class_310.method_1551().field_1724.method_7353(
                        class_2561.method_43469("text.photochat.download_success", outFile.getAbsolutePath()), false
                );
            } else {
                // 保存为 PNG
                File outFile = new File(downloadFolder, "photo_" + timestamp + ".png");
                // The PNG path writes imageRef directly, which updateGifFrame keeps in step with
                // the frame on screen.
                imageRef.method_4325(outFile);

                // 显示成功消息
                class_310.method_1551().field_1724.method_7353(
                        class_2561.method_43469("text.photochat.download_success", outFile.getAbsolutePath()), false
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
            class_310.method_1551().field_1724.method_7353(
                    class_2561.method_43471("text.photochat.download_failed"), false
            );
        }
    }

    /**
     * Drawing goes in this order: background, animation step, translucent box, border, picture,
     * text, then the base render. Whatever the base render draws therefore lands on top of the
     * picture.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);

        // 更新 GIF 帧
        if (isGif && gifFrames != null && !gifFrames.isEmpty()) {
            // Advancing here ties the animation to the frame rate: the GIF moves at most one frame
            // per render call.
            updateGifFrame();
        }

        // 检查纹理是否有效
        if (textureId != null && originalWidth > 0 && originalHeight > 0) {
            // The picture must fit inside the screen less a 40-pixel margin on each side; width is
            // tried first and height caps it. For example, a 640x480 image on a 400x300 screen
            // gives a 320x220 limit and an aspect of about 1.333; the height comes to about 240,
            // which exceeds 220, so the height becomes 220, the width (int)(220 * 1.333) = 293,
            // and the picture sits at x 53, y 40.
            int maxWidth = this.field_22789 - 80;
            int maxHeight = this.field_22790 - 80;

            float aspectRatio = (float) originalWidth / originalHeight;
            int newWidth = maxWidth;
            int newHeight = (int) (maxWidth / aspectRatio);

            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = (int) (maxHeight * aspectRatio);
            }

            int x = (this.field_22789 - newWidth) / 2;
            int y = (this.field_22790 - newHeight) / 2;

            try {
                // 图片周围的边框
                int borderPadding = 3;
                // The box reaches 3 pixels beyond the picture on every side; the four 1-pixel
                // fills below trace its inner edge in opaque cyan over the translucent black fill.
                int bx1 = x - borderPadding;
                int by1 = y - borderPadding;
                int bx2 = x + newWidth + borderPadding;
                int by2 = y + newHeight + borderPadding;

                // 半透明黑色背景
                context.method_25294(bx1, by1, bx2, by2, 0xA0000000);

                // 青色边框
                context.method_25294(bx1, by1, bx2, by1 + 1, 0xFF00FFFF);
                context.method_25294(bx1, by2 - 1, bx2, by2, 0xFF00FFFF);
                context.method_25294(bx1, by1, bx1 + 1, by2, 0xFF00FFFF);
                context.method_25294(bx2 - 1, by1, bx2, by2, 0xFF00FFFF);

                // 渲染实际图片
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();

                // The source region is the whole texture at its original size, scaled into
                // newWidth x newHeight; since the same size is passed as the texture size, the 1x1
                // fallback is stretched over the area the same way.
                context.method_25293(textureId, x, y, newWidth, newHeight,
                        0.0F, 0.0F, originalWidth, originalHeight, originalWidth, originalHeight);

                RenderSystem.disableBlend();

                // 如果是fallback图片，显示错误提示
                if (isFallback) {
                    // The warning sits 20 pixels below the picture, centred on the screen.
                    context.method_25300(
                            this.field_22793,
                            "Image loading failed",
                            this.field_22789 / 2,
                            y + newHeight + 20,
                            0xFF8800 // 橙色警告
                    );
                }
            } catch (Exception e) {
                // 如果渲染失败，记录错误但不崩溃
                PhotoChat.LOGGER.error("Failed to render texture: " + e.getMessage());
                // Any drawing failure is replaced by a centred red message; the title, the info
                // line and the base render below still run.
                context.method_25300(
                        this.field_22793,
                        "Failed to render image",
                        this.field_22789 / 2,
                        this.field_22790 / 2,
                        0xFF0000
                );
            }

            // 标题文字
            context.method_27534(
                    this.field_22793,
                    this.method_25440(),
                    this.field_22789 / 2,
                    15,
                    0x00FFFF
            );

            // 图片信息文字 - 区分 PNG 和 GIF
            String infoText = originalWidth + " x " + originalHeight + (isGif ? " (GIF)" : " (PNG)");

            // The info line shows the stored first-image size and a format picked from isGif, so a
            // GIF that fell back to its static image still reads (GIF).
            context.method_27534(
                    this.field_22793,
                    class_2561.method_43470(infoText).method_27692(class_124.field_1080),
                    this.field_22789 / 2,
                    28,
                    0xAAAAAA
            );

            super.method_25394(context, mouseX, mouseY, delta);
        } else {
            // 如果纹理无效，显示错误消息
            context.method_25300(
                    this.field_22793,
                    "Image not available",
                    this.field_22789 / 2,
                    this.field_22790 / 2,
                    0xFF0000
            );
            // The base render still runs here, so its drawing happens even without a picture.
            super.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * 更新 GIF 动画帧
     */
    private void updateGifFrame() {
        // A single frame returns at once, which covers the decode fallback.
        if (gifFrames == null || gifFrames.size() <= 1) return;

        long currentTime = System.currentTimeMillis();
        // The delay used belongs to the frame on screen, with the index clamped into the delay
        // list and 100 ms when the list is empty; for example, delays [100, 50] with currentFrame
        // 2 use index 1, so 50 ms.
        int frameDelay = 100; // 默认延迟

        if (frameDelays != null && !frameDelays.isEmpty()) {
            frameDelay = frameDelays.get(Math.max(0, Math.min(currentFrame, frameDelays.size() - 1)));
        }

        // 检查是否需要切换到下一帧
        if (currentTime - lastFrameTime >= frameDelay) {
            // lastFrameTime jumps to now instead of adding the delay, so after a long stall the
            // animation goes on from the next frame and does not race to catch up; frame 2 of 3
            // wraps to 0.
            lastFrameTime = currentTime;
            currentFrame = (currentFrame + 1) % gifFrames.size();

            class_1011 frame = gifFrames.get(currentFrame);

            // 安全地更新纹理
            if (frame != null) {
                try {
                    // 检查图片是否有效
                    if (frame.method_4307() <= 0 || frame.method_4323() <= 0) {
                        PhotoChat.LOGGER.warn("Invalid frame dimensions, skipping frame update");
                        return;
                    }

                    // 确保 imageRef 的尺寸正确
                    if (imageRef == null || imageRef.method_4307() != frame.method_4307() || imageRef.method_4323() != frame.method_4323()) {
                        imageRef = new class_1011(frame.method_4307(), frame.method_4323(), true);
                    }
                    imageRef.method_4317(frame);

                    if (texture != null) {
                        // 创建新的 NativeImage 作为纹理数据
                        class_1011 textureImage = new class_1011(frame.method_4307(), frame.method_4323(), true);
                        textureImage.method_4317(frame);
                        texture.method_4526(textureImage);
                        texture.method_4524();
                        texture.method_23207();
                    } else {
                        // 如果texture为null，尝试重新创建
                        class_1011 textureImage = new class_1011(frame.method_4307(), frame.method_4323(), true);
                        textureImage.method_4317(frame);
                        texture = new class_1043(textureImage);
                        texture.method_4524();
                        textureId = class_310.method_1551().method_1531()
                                .method_4617("photochat_gif", texture);
                    }
                } catch (IllegalStateException e) {
                    // 如果图片已经被释放，记录错误但不崩溃
                    PhotoChat.LOGGER.error("Failed to update GIF frame: " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    // 捕获其他可能的异常
                    PhotoChat.LOGGER.error("Unexpected error updating GIF frame: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the registered texture by its id first, then closes the images this screen owns,
     * and only then runs the base close.
     */
    @Override
    public void method_25419() {
        // 清理纹理
        class_310.method_1551().method_1531().method_4615(textureId);
        // The frames and the imageRef copy of a GIF belong to this screen. A static imageRef is
        // the cached image, which stays open.
        if (isGif) {
            gifFrames.forEach(class_1011::close);
            imageRef.close();
        }
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
