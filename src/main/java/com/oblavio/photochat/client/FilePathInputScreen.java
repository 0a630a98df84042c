/*
 * Lets the user choose an image by typing or pasting a local path or an http(s) URL, by picking it
 * in a native file dialog, by dropping a file on the window, or by pasting a clipboard image, then
 * previews it and hands its bytes to a PhotoUploadTask on a new thread. method_25426 builds the
 * widgets and swaps in a GLFW drop callback, and method_25432 puts the earlier callback back.
 * method_25393 passes the field's text to updatePreview, which decodes it on a daemon thread and
 * posts the result to the client thread. There, isStale drops results for an outdated path or a
 * closed screen. All preview state, including GIF frames that updateGifFrame advances from
 * method_25394, is released through clearPreviewTexture.
 */
package com.oblavio.photochat.client;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.util.ImageUtils;
import com.oblavio.photochat.util.Localization;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * A screen that allows the user to input a file path for sending photos.
 */
@Environment(EnvType.CLIENT)
public class FilePathInputScreen extends class_437 {
    /**
     * Shown again when Cancel is pressed or once an upload has started.
     */
    private final class_437 parent;
    private class_342 pathInput;
    private class_4185 sendButton;
    /**
     * Drawn centred above the buttons by method_25394, in its style colour if one is set and in
     * white otherwise.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    private GLFWDropCallback dropCallback;
    /**
     * The drop handler installed before this screen. Only the first method_25426 call records it,
     * and method_25432 reinstalls it even when it is null.
     */
    private GLFWDropCallback previousDropCallback;

    /**
     * previewTextureId and previewTexture are set together on the client thread and released
     * together by clearPreviewTexture. method_25394 draws a preview only while the id is non-null
     * and both sizes are above zero.
     */
    private class_2960 previewTextureId;
    private class_1043 previewTexture;
    private int previewWidth;
    private int previewHeight;
    /**
     * Holds the trimmed, unquoted text that was last handed to a loader. Because it starts empty,
     * an empty field never starts a loader, and isStale compares against it to reject results from
     * older loaders.
     */
    private String lastLoadedPath = "";
    /**
     * Only the most recent loader is kept, so only that one can be interrupted.
     */
    private Thread loadingThread;

    // GIF animation support
    private boolean isGif = false;
    /**
     * Decoded frames owned by this screen and kept separate from the texture's image.
     * clearPreviewTexture closes each of them.
     */
    private List<class_1011> gifFrames;
    /**
     * Delay for each frame, compared in updateGifFrame against the elapsed milliseconds.
     */
    private List<Integer> frameDelays;
    private int currentFrame = 0;
    /**
     * System time in milliseconds when the shown frame last changed.
     */
    private long lastFrameTime = 0;

    public FilePathInputScreen(class_437 parent) {
        super(class_2561.method_43471("text.photochat.enter_photo_path"));
        this.parent = parent;
    }

    /**
     * Lays out every widget relative to a 320 by 220 panel centred in field_22789 by field_22790,
     * the same panel that method_25394 draws. For a 480 by 270 area the panel starts at (80, 25).
     * The field then spans x 95 to 325 at y 75, Browse spans 330 to 385, and both lower buttons
     * sit at y 210.
     */
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int buttonHeight = 20;
        
        // Calculate panel dimensions (matching render method)
        int pathInputWidth = 230;
        int panelWidth = 320;
        int panelHeight = 220;
        int panelX = centerX - panelWidth / 2;
        int panelY = centerY - panelHeight / 2;
        int browseButtonWidth = 55;
        
        // File path input
        pathInput = new class_342(
            this.field_22793,
            panelX + 15, panelY + 50, pathInputWidth, buttonHeight,
            class_2561.method_43471("text.photochat.file_path")
        );
        pathInput.method_1852("");
        pathInput.method_47404(class_2561.method_43471("text.photochat.enter_or_paste_path"));
        pathInput.method_1880(Integer.MAX_VALUE);
        this.method_37063(pathInput);
        
        // Set focus to path input
        this.method_48265(pathInput);
        
        // Browse button next to the input
        CyanButtonWidget browseButton = new CyanButtonWidget(
            panelX + 15 + pathInputWidth + 5, panelY + 50, browseButtonWidth, buttonHeight,
            class_2561.method_43471("text.photochat.browse_button"),
            (button) -> {
                // tinyfd_openFileDialog blocks until the dialog closes, so it runs on a thread of
                // its own. The chosen path is handed back through execute, so pathInput is only
                // changed on the client thread.
                new Thread(() -> {
                    try (MemoryStack stack = MemoryStack.stackPush()) {
                        // There is room for exactly the four patterns, and flip sets the limit to
                        // 4 so the dialog receives that count. The stack frame and its strings
                        // stay valid until the try block ends, which is after the dialog has
                        // returned.
                        PointerBuffer filterPatterns = stack.mallocPointer(4);
                        filterPatterns.put(stack.UTF8("*.png"));
                        filterPatterns.put(stack.UTF8("*.jpg"));
                        filterPatterns.put(stack.UTF8("*.jpeg"));
                        filterPatterns.put(stack.UTF8("*.gif"));
                        filterPatterns.flip();

                        String filePath = TinyFileDialogs.tinyfd_openFileDialog("Select Image", "", filterPatterns, "Image Files (*.png, *.jpg, *.jpeg, *.gif)", false);
                        // A null or empty result leaves the field as it was.
                        if (filePath != null && !filePath.isEmpty()) {
                            class_310.method_1551().execute(() -> pathInput.method_1852(filePath));
                        }
                    } catch (Exception e) {
                        // Failures are only logged, and the status line stays unchanged.
                        PhotoChat.LOGGER.error("Failed to open file dialog: ", e);
                    }
                }).start();
            }
        );
        this.method_37063(browseButton);
        
        // Side-by-side layout for Cancel and Send buttons
        int sendButtonWidth = 140;
        // Two 140-pixel buttons with a 10-pixel gap end at panelX + 305. This leaves a 15-pixel
        // margin on the right that matches the left one.
        int buttonSpacing = 10;
        int sendButtonX = panelX + 15;
        // With panelHeight 220 the buttons span panelY + 185 to + 205, which is 15 pixels above
        // the panel's bottom edge.
        int buttonY = panelY + panelHeight - 35; // 35 pixels from bottom

        // Send button
        sendButton = new CyanButtonWidget(
            sendButtonX, buttonY, sendButtonWidth, buttonHeight,
            class_2561.method_43471("text.photochat.send_button"),
            (button) -> this.sendFile(null)
        );
        this.method_37063(sendButton);

        // Cancel button
        CyanButtonWidget cancelButton = new CyanButtonWidget(
            panelX + 15 + sendButtonWidth + buttonSpacing, buttonY, sendButtonWidth, buttonHeight,
            class_2561.method_43471("text.photochat.cancel_button"),
            (button) -> {
                // field_22787 is checked before the screen is switched, because the switch is
                // called on it.
                if (field_22787 != null) {
                    field_22787.method_1507(parent);
                }
            }
        );
        this.method_37063(cancelButton);
        
        long window = class_310.method_1551().method_22683().method_4490();
        dropCallback = new GLFWDropCallback() {
            @Override
            public void invoke(long window, int count, long names) {
                // names points to count native pointers, each one to a UTF-8 path string owned by
                // GLFW. Each string is copied into a Java String inside the callback.
                PointerBuffer nameBuffer = MemoryUtil.memPointerBuffer(names, count);
                // Each entry overwrites the field and the status. After a drop of a file followed
                // by a folder, the field holds the file's path while the folder error is shown.
                for (int i = 0; i < count; i++) {
                    String pathStr = MemoryUtil.memUTF8(nameBuffer.get(i));
                    File file = new File(pathStr);

                    if (!file.isDirectory()) {
                        pathInput.method_1852(file.getAbsolutePath());
                        setStatus(class_2561.method_43471("text.photochat.path_auto_filled").method_27692(class_124.field_1080));
                    } else {
                        setStatus(class_2561.method_43471("text.photochat.drop_folder_error").method_27692(class_124.field_1061));
                    }
                }
            }
        };
        // This replaces the window's drop handler, and the close override below puts it back. A
        // second init (on resize) replaces this screen's own callback, so only the first is kept.
        GLFWDropCallback replaced = GLFW.glfwSetDropCallback(window, dropCallback);
        if (previousDropCallback == null) previousDropCallback = replaced;
    }

    @Override
    public void method_25432() {
        super.method_25432();
        long window = class_310.method_1551().method_22683().method_4490();
        // The previous handler is put back before this callback is freed below. Freeing it first
        // would leave GLFW pointing at a released native entry point if another drop arrived.
        GLFW.glfwSetDropCallback(window, previousDropCallback);
        if (dropCallback != null) {
            dropCallback.free();
            dropCallback = null;
        }
        
        // Cleanup thread and texture
        if (loadingThread != null && loadingThread.isAlive()) {
            loadingThread.interrupt();
        }
        // Releases the texture, its registration and any GIF frames, so nothing from the preview
        // outlives the screen.
        clearPreviewTexture();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws in this order: background, animation step, panel, title, then the preview or the
        // help text, then the status, then the widgets. Each later step paints over the earlier
        // ones.
        this.method_25420(context);
        
        // Update GIF animation frame
        updateGifFrame();

        // Calculate panel dimensions first
        int panelWidth = 320;
        int panelHeight = 220;
        int panelX = this.field_22789 / 2 - panelWidth / 2;
        int panelY = this.field_22790 / 2 - panelHeight / 2;
        
        // Draw semi-transparent background panel
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xAC11151B);
        
        // Draw cyan border
        int borderColor = 0xFF00FFFF; // Cyan
        int borderWidth = 1;
        // Each side is a strip borderWidth thick along one edge of the panel, and the four strips
        // overlap only at the corners.
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + borderWidth, borderColor); // Top
        context.method_25294(panelX, panelY + panelHeight - borderWidth, panelX + panelWidth, panelY + panelHeight, borderColor); // Bottom
        context.method_25294(panelX, panelY, panelX + borderWidth, panelY + panelHeight, borderColor); // Left
        context.method_25294(panelX + panelWidth - borderWidth, panelY, panelX + panelWidth, panelY + panelHeight, borderColor); // Right
        
        // Title
        context.method_27534(
            this.field_22793,
            this.field_22785,
            this.field_22789 / 2,
            panelY + 12,
            0x00FFFF // Cyan
        );
        
        // Draw separator line under title
        context.method_25294(panelX + 10, panelY + 26, panelX + panelWidth - 10, panelY + 27, 0x33FFFFFF); // Faint white line
        
        // Preview area
        if (previewTextureId != null && previewWidth > 0 && previewHeight > 0) {
            // Calculate preview box (centered in panel)
            int maxPreviewWidth = 280; // Panel width - 40px padding
            int maxPreviewHeight = 80; // Fixed height for preview area
            
            // Calculate scaling to fit within box while maintaining aspect ratio
            float aspectRatio = (float) previewWidth / previewHeight;
            int displayWidth = maxPreviewWidth;
            int displayHeight = (int) (maxPreviewWidth / aspectRatio);
            
            if (displayHeight > maxPreviewHeight) {
                displayHeight = maxPreviewHeight;
                displayWidth = (int) (maxPreviewHeight * aspectRatio);
            }
            
            int previewX = panelX + (panelWidth - displayWidth) / 2;
            int previewY = panelY + 80 + (maxPreviewHeight - displayHeight) / 2;
            
            // Draw preview box border
            context.method_25294(previewX - 2, previewY - 2, previewX + displayWidth + 2, previewY + displayHeight + 2, 0xAC11151B); // Dark background
            // The frame lies 2 pixels outside the image and is 1 pixel thick, which leaves a
            // 1-pixel strip of the dark fill between the frame and the image.
            context.method_25294(previewX - 2, previewY - 2, previewX + displayWidth + 2, previewY - 1, borderColor); // Top
            context.method_25294(previewX - 2, previewY + displayHeight + 1, previewX + displayWidth + 2, previewY + displayHeight + 2, borderColor); // Bottom
            context.method_25294(previewX - 2, previewY - 2, previewX - 1, previewY + displayHeight + 2, borderColor); // Left
            context.method_25294(previewX + displayWidth + 1, previewY - 2, previewX + displayWidth + 2, previewY + displayHeight + 2, borderColor); // Right
            
            // Draw the preview texture with blending enabled
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Maps the whole source region, previewWidth by previewHeight from (0, 0), onto the
            // displayWidth by displayHeight box, so the image is scaled rather than cropped.
            context.method_25293(previewTextureId, previewX, previewY, displayWidth, displayHeight, 0.0F, 0.0F, previewWidth, previewHeight, previewWidth, previewHeight);
        } else {
            // Show instructions for dragging files
            int helpY = panelY + 80;
            context.method_27534(
                this.field_22793,
                class_2561.method_43471("text.photochat.drag_file_directly").method_27692(class_124.field_1080),
                this.field_22789 / 2,
                helpY,
                0xCCCCCC
            );
            
            helpY += 14;
            context.method_27534(
                this.field_22793,
                class_2561.method_43471("text.photochat.path_copying_instructions_windows").method_27692(class_124.field_1073),
                this.field_22789 / 2,
                helpY,
                0xBBBBBB
            );
            
            helpY += 14;
            context.method_27534(
                this.field_22793,
                class_2561.method_43471("text.photochat.shift_right_click").method_27692(class_124.field_1056),
                this.field_22789 / 2,
                helpY,
                0x999999
            );
            
            helpY += 12;
            context.method_27534(
                this.field_22793,
                class_2561.method_43471("text.photochat.copy_as_path").method_27692(class_124.field_1056),
                this.field_22789 / 2,
                helpY,
                0x999999
            );
            
            helpY += 12;
            context.method_27534(
                this.field_22793,
                class_2561.method_43471("text.photochat.paste_with_ctrl_v").method_27692(class_124.field_1056),
                this.field_22789 / 2,
                helpY,
                0x999999
            );
        }
        
        // Draw status message above the Send/Cancel buttons
        int statusColor = statusMessage.method_10866().method_10973() != null ? statusMessage.method_10866().method_10973().method_27716() : 0xFFFFFF;
        // This gives panelY + 170, which is 15 pixels above the buttons at panelY + 185.
        int statusMsgY = panelY + panelHeight - 50; // 50px above bottom (which is where buttons are at 35px from bottom)
        context.method_27534(
            this.field_22793,
            statusMessage,
            this.field_22789 / 2,
            statusMsgY,
            statusColor
        );
        
        pathInput.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
    }
    
    /**
     * Sends the image the path names. A URL is first downloaded on its own thread, and this then
     * runs again on the client thread with the downloaded file, which it sends and deletes.
     */
    private void sendFile(File downloaded) {
        // Uses the same trimming and quote stripping as updatePreview. A value pasted as
        // "C:\img\a.png", quotes included, becomes C:\img\a.png in both places.
        String path = pathInput.method_1882().trim();
        if (path.startsWith("\"") && path.endsWith("\"")) {
            path = path.substring(1, path.length() - 1).trim();
        }

        // When downloaded is set, the text is not needed, since it may have changed while the
        // download ran.
        if (path.isEmpty() && downloaded == null) {
            setStatus(class_2561.method_43471("photochat.error.file_not_found").method_27692(class_124.field_1061));
            return;
        }

        // Because the downloaded file is kept in tempFile, the finally block deletes it whatever
        // the outcome. For a typed local path tempFile stays null, so that file is never deleted.
        File tempFile = downloaded;
        boolean isUrl = downloaded == null && (path.startsWith("http://") || path.startsWith("https://"));
        File file = downloaded != null ? downloaded : new File(path);

        try {
            if (isUrl) {
                final String url = path;
                new Thread(() -> {
                    try {
                        // Download remote image to a temporary file. It is sent from the client
                        // thread if this screen is still open, and deleted otherwise.
                        File downloadedFile = downloadImageToTempFile(url);
                        class_310.method_1551().execute(() -> {
                            // The user may have left this screen during the download. In that case
                            // no sendFile call will delete the file, so it is deleted here.
                            if (class_310.method_1551().field_1755 == this) sendFile(downloadedFile);
                            else downloadedFile.delete();
                        });
                    } catch (IOException e) {
                        PhotoChat.LOGGER.error(Localization.translate("log.photo.download_failed", url), e);
                        class_310.method_1551().execute(() -> setStatus(class_2561.method_43471("photochat.error.download_failed").method_27692(class_124.field_1061)));
                    }
                }).start();
                // Returns at once. The finally block then sees a null tempFile and deletes
                // nothing.
                return;
            }

            if (!file.exists() || file.isDirectory()) {
                setStatus(class_2561.method_43471("photochat.error.file_not_found").method_27692(class_124.field_1061));
                return;
            }

            // The whole image is read into memory here. The temporary file can then be deleted in
            // finally while the upload thread still works from these bytes.
            final byte[] imageData = ImageUtils.readImage(file);
            final String fileName = file.getName();
            Thread uploadThread = new Thread(new PhotoUploadTask(imageData, fileName));
            uploadThread.start();

            setStatus(class_2561.method_43471("text.photochat.upload_started").method_27692(class_124.field_1060));

            if (field_22787 != null) {
                field_22787.method_1507(parent);
            }
        } catch (IOException e) {
            PhotoChat.LOGGER.error(Localization.translate("log.photo.read_failed", path), e);
            setStatus(class_2561.method_43471("photochat.error.read_error").method_27692(class_124.field_1061));
        } catch (IllegalArgumentException e) {
            PhotoChat.LOGGER.warn(Localization.translate("log.photo.validation_failed", e.getMessage()));
            // The exception's message is used as the translation key for the status text.
            setStatus(class_2561.method_43471(e.getMessage()).method_27692(class_124.field_1061));
        } finally {
            if (tempFile != null && tempFile.exists()) {
                try {
                    Files.deleteIfExists(tempFile.toPath());
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Connects within 10 seconds, allows up to 15 seconds between reads, and follows redirects,
     * and any status outside 200 to 299 throws. The returned file belongs to the caller, which
     * must delete it.
     */
    private File downloadImageToTempFile(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("User-Agent", "PhotoChat/1.0 (Minecraft Mod)");
        conn.connect();

        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP response: " + code);
        }

        // The response is accepted if its Content-Type starts with image/, or else if the
        // lowercased URL path ends in a known image extension. For example,
        // application/octet-stream at /cat.PNG passes.
        String contentType = conn.getContentType();
        if (contentType == null || !contentType.toLowerCase().startsWith("image/")) {
            String path = url.getPath().toLowerCase();
            if (!path.endsWith(".png") && !path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".gif") && !path.endsWith(".webp")) {
                throw new IOException("URL does not point to an image (content-type=" + contentType + ")");
            }
        }

        // When a content type is present it alone decides the suffix. So the /cat.PNG example
        // above gets .tmp, while image/png; charset=x gets .png.
        String extension = "tmp";
        if (contentType != null) {
            String ct = contentType.toLowerCase();
            if (ct.contains("gif")) extension = "gif";
            else if (ct.contains("png")) extension = "png";
            else if (ct.contains("jpeg") || ct.contains("jpg")) extension = "jpg";
            else if (ct.contains("webp")) extension = "webp";
        } else {
            String path = url.getPath().toLowerCase();
            if (path.endsWith(".gif")) extension = "gif";
            else if (path.endsWith(".png")) extension = "png";
            else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) extension = "jpg";
            else if (path.endsWith(".webp")) extension = "webp";
        }

        // createTempFile has already made the empty file, which is why the copy needs
        // REPLACE_EXISTING.
        Path temp = Files.createTempFile("photochat_dl_", "." + extension);
        try (InputStream in = conn.getInputStream()) {
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // disconnect runs even when reading or copying fails.
            conn.disconnect();
        }

        return temp.toFile();
    }

    /**
     * Only stores the message, which appears on the next method_25394 call.
     */
    private void setStatus(class_2561 message) {
        this.statusMessage = message;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
    
    /**
     * Ctrl+V first tries the clipboard as an image and only then as text. Any other key, or an
     * empty clipboard, goes to the inherited handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Ctrl+V for paste
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_V) {
            try {
                // Try to get image first
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Only a BufferedImage is saved. Any other Image type, or an exception, falls
                // through to pasting the clipboard text.
                if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
                    Image image = (Image) clipboard.getData(DataFlavor.imageFlavor);
                    if (image instanceof BufferedImage buffered) {
                        // Uses one fixed name, so each image paste overwrites the same PNG.
                        // sendFile treats it as a local path and does not delete it after sending.
                        File tempFile = new File(class_310.method_1551().field_1697, "photochat_clipboard.png");
                        ImageIO.write(buffered, "png", tempFile);
                        pathInput.method_1852(tempFile.getAbsolutePath());
                        setStatus(class_2561.method_43471("text.photochat.image_pasted").method_27692(class_124.field_1060));
                        return true;
                    }
                }
            } catch (Exception e) {
                PhotoChat.LOGGER.error("Failed to paste image from clipboard: ", e);
            }
            
            // Fallback to path paste
            String clipboardText = class_310.method_1551().field_1774.method_1460();
            if (clipboardText != null && !clipboardText.isEmpty()) {
                pathInput.method_1852(clipboardText);
                setStatus(class_2561.method_43471("text.photochat.pasted").method_27692(class_124.field_1080));
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    /**
     * Passes the current text to updatePreview on every call. This costs little while the text is
     * unchanged, because updatePreview returns early.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        if (pathInput != null) {
            // pathInput is null until method_25426 has run.
            updatePreview(pathInput.method_1882());
        }
    }
    
    /**
     * Normalizes the path, restarts loading only when it differs from lastLoadedPath, and clears
     * the old preview at once so the help text shows while the new one loads. The loader posts a
     * texture to the client thread, or posts nothing when the file is missing, empty or
     * undecodable.
     */
    private void updatePreview(String path) {
        if (path == null) path = "";
        path = path.trim();
        // Strip quotes if present (common from Windows "Copy as path")
        if (path.startsWith("\"") && path.endsWith("\"")) {
            path = path.substring(1, path.length() - 1).trim();
        }

        if (path.equals(lastLoadedPath)) return;
        lastLoadedPath = path;
        
        // Interrupting is only a request. Any result the old loader still posts is dropped on the
        // client thread, since its path is no longer lastLoadedPath.
        if (loadingThread != null && loadingThread.isAlive()) {
            loadingThread.interrupt();
        }
        
        clearPreviewTexture();
        
        // An empty field leaves the preview cleared and starts no loader.
        if (path.isEmpty()) return;
        
        // Load the preview on a background thread
        final String finalPath = path;
        loadingThread = new Thread(() -> {
            File file = null;
            boolean isUrl = finalPath.startsWith("http://") || finalPath.startsWith("https://");
            try {
                if (isUrl) {
                    file = downloadImageToTempFile(finalPath);
                } else {
                    file = new File(finalPath);
                }
                
                // A missing, empty or directory path ends the loader without posting anything, so
                // the help text stays.
                if (file != null && file.exists() && !file.isDirectory() && file.length() > 0) {
                    // Quick check for GIF extension or magic number
                    boolean isGifFile = finalPath.toLowerCase().endsWith(".gif");
                    
                    // Read file data
                    byte[] data = Files.readAllBytes(file.toPath());
                    boolean hasGifMagic = data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
                    
                    if (isGifFile || hasGifMagic) {
                        try {
                            // Decode all GIF frames
                            GifDecoder decoder = new GifDecoder(data);
                            List<class_1011> originalFrames = decoder.getFrames();
                            List<Integer> delays = decoder.getDelays();
                            
                            // A null or empty frame list falls through to the static loading
                            // below.
                            if (originalFrames != null && !originalFrames.isEmpty()) {
                                // Keep our own copies of the decoded frames
                                List<class_1011> frames = new ArrayList<>();
                                for (class_1011 frame : originalFrames) {
                                    // Each decoded frame is copied into an image this screen owns
                                    // and then closed. clearPreviewTexture closes these copies.
                                    class_1011 copy = new class_1011(frame.method_4307(), frame.method_4323(), true);
                                    copy.method_4317(frame);
                                    // The decoder's frame is closed once its pixels are in the
                                    // copy, so only the copies survive.
                                    frame.close();
                                    frames.add(copy);
                                }

                                // A downloaded file is deleted in the posted task's finally block,
                                // after the task has used the decoded frames or dropped them.
                                final File fileToDelete = isUrl ? file : null;
                                
                                class_310.method_1551().execute(() -> {
                                    try {
                                        // Stale results close their own copies, because nothing
                                        // else refers to them.
                                        if (isStale(finalPath)) {
                                            for (class_1011 f : frames) f.close();
                                            return;
                                        }
                                        // Releases any preview already present before installing
                                        // this one, so no earlier texture is overwritten without
                                        // being released.
                                        clearPreviewTexture();
                                        isGif = true;
                                        gifFrames = frames;
                                        frameDelays = delays;
                                        currentFrame = 0;
                                        lastFrameTime = System.currentTimeMillis();
                                        
                                        previewWidth = frames.get(0).method_4307();
                                        previewHeight = frames.get(0).method_4323();
                                        
                                        // Create initial texture with first frame
                                        class_1011 texImg = new class_1011(previewWidth, previewHeight, true);
                                        texImg.method_4317(frames.get(0));
                                        previewTexture = new class_1043(texImg);
                                        previewTexture.method_4524();
                                        
                                        class_310 client = class_310.method_1551();
                                        // The returned id is stored because clearPreviewTexture
                                        // releases the texture through it.
                                        previewTextureId = client.method_1531().method_4617("photochat_preview", previewTexture);
                                    } catch (Exception e) {
                                        PhotoChat.LOGGER.error("Failed to register GIF preview: ", e);
                                        for (class_1011 f : frames) f.close();
                                    } finally {
                                        if (fileToDelete != null) fileToDelete.delete();
                                    }
                                });
                                // Returning skips the static decoding below, which would load the
                                // same file a second time.
                                return;
                            }
                        } catch (Exception e) {
                            PhotoChat.LOGGER.error("GIF decoder failed, falling back to static image loading", e);
                            // Fall through to static image loading
                        }
                    }

                    final File fileToDelete = isUrl ? file : null;
                    
                    // Use try-with-resources to ensure stream is closed
                    try (InputStream is = Files.newInputStream(file.toPath())) {
                        // The image is decoded on this loader thread, and only texture creation
                        // and registration run on the client thread.
                        final class_1011 nativeImage = class_1011.method_4309(is);
                        
                        // Update UI on main thread
                        class_310.method_1551().execute(() -> {
                            try {
                                if (isStale(finalPath)) {
                                    nativeImage.close();
                                    return;
                                }
                                clearPreviewTexture();
                                isGif = false;
                                previewWidth = nativeImage.method_4307();
                                previewHeight = nativeImage.method_4323();
                                // A static preview keeps no frame list, so the texture takes the
                                // decoded image directly.
                                previewTexture = new class_1043(nativeImage);
                                previewTexture.method_4524();
                                class_310 client = class_310.method_1551();
                                previewTextureId = client.method_1531().method_4617("photochat_preview", previewTexture);
                            } catch (Exception e) {
                                // Closes the image if registration fails, because the image was
                                // never handed on.
                                nativeImage.close();
                                PhotoChat.LOGGER.error("Failed to register preview texture: ", e);
                            } finally {
                                if (fileToDelete != null) fileToDelete.delete();
                            }
                        });
                    }
                }
            } catch (Exception ignored) {
                // Silently fail for preview. No posted task will delete a download that failed.
                if (isUrl && file != null) file.delete();
            }
        });
        // As a daemon, the loader does not keep the JVM running if it is still blocked on a slow
        // download.
        loadingThread.setName("PhotoChatPreviewLoader");
        loadingThread.setDaemon(true);
        loadingThread.start();
    }
    
    /**
     * A loader's result is stale once the field names another path or this screen is closed.
     */
    private boolean isStale(String loadedPath) {
        // Suppose a.png was typed, then b.png before the first load finished. The task for a.png
        // finds lastLoadedPath equal to b.png, so it reports stale and its images are closed.
        return !loadedPath.equals(lastLoadedPath) || class_310.method_1551().field_1755 != this;
    }

    /**
     * Runs only on the client thread: from updatePreview, from the posted loader tasks and from
     * method_25432. Setting both sizes to 0 also makes method_25394 show the help text instead of
     * a preview.
     */
    private void clearPreviewTexture() {
        if (previewTextureId != null) {
            class_310.method_1551().method_1531().method_4615(previewTextureId);
            previewTextureId = null;
        }
        if (previewTexture != null) {
            previewTexture.close();
            previewTexture = null;
        }
        // Clear GIF frames
        if (gifFrames != null) {
            for (class_1011 frame : gifFrames) {
                frame.close();
            }
            gifFrames = null;
        }
        frameDelays = null;
        isGif = false;
        previewWidth = 0;
        previewHeight = 0;
    }
    
    /**
     * Updates the GIF animation frame based on timing
     */
    private void updateGifFrame() {
        // A GIF with one frame stays static, and nothing is uploaded again.
        if (!isGif || gifFrames == null || gifFrames.size() <= 1) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        // Used when the decoder supplied no delays.
        int currentDelay = 100; // Default 100ms delay
        
        if (frameDelays != null && !frameDelays.isEmpty()) {
            // Clamps the index to the delay list. With 5 frames and 3 delays, frames 3 and 4 both
            // use the delay of frame 2.
            int frameIndex = Math.max(0, Math.min(currentFrame, frameDelays.size() - 1));
            currentDelay = frameDelays.get(frameIndex);
        }
        
        // Advances at most one frame per call. When renders come slower than the delays, the
        // animation slows down rather than skipping frames; with a 50 ms delay and renders 100 ms
        // apart, one frame changes per render.
        if (currentTime - lastFrameTime >= currentDelay) {
            lastFrameTime = currentTime;
            // Wraps at the end. With 5 frames, frame 4 is followed by frame 0.
            currentFrame = (currentFrame + 1) % gifFrames.size();
            
            // Update texture with next frame
            class_1011 frame = gifFrames.get(currentFrame);
            if (frame != null && previewTexture != null) {
                // Copy the frame into a new image owned by the texture
                try {
                    // The texture receives a fresh copy, while the entry in gifFrames stays owned
                    // by this screen so it can be shown again on the next loop.
                    class_1011 textureImage = new class_1011(frame.method_4307(), frame.method_4323(), true);
                    textureImage.method_4317(frame);
                    previewTexture.method_4526(textureImage);
                    
                    // Upload the new frame
                    previewTexture.method_4524();
                    previewTexture.method_23207();
                } catch (Exception e) {
                    // Ignore failures while updating the frame
                }
            }
        }
    }
}
