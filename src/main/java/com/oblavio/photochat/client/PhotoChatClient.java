/*
 * Sets up the client side: networking, a client command that opens a received image by id, a
 * camera button added to the chat screen, and clearing of the image cache when the game stops. The
 * button and the command are the two ways in. The button opens a file path input screen with the
 * chat as its parent, and the command looks up the image in ClientImageManager and opens
 * ImageScreen on it.
 */
package com.oblavio.photochat.client;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.network.NetworkHandlerClient;
import com.oblavio.photochat.util.Localization;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PhotoChatClient implements ClientModInitializer {

    /**
     * Does nothing when no screen is open, since the input screen takes the current screen as its
     * parent.
     */
    public static void openFilePathInputScreen(class_310 client) {
        if (client.field_1755 != null) {
            client.method_1507(new FilePathInputScreen(client.field_1755));
        }
    }

    /** 按钮注入辅助方法 */
    private void addButtonToScreen(class_437 screen, class_4185 button) {
        // Only screens that implement IAddChild can take the button; any other screen just logs a
        // warning, and the button does not appear.
        if (screen instanceof IAddChild accessor) {
            accessor.publicAddDrawableChild(button);
        } else {
            PhotoChat.LOGGER.warn(Localization.translate("log.screen.no_iaddchild"));
        }
    }

    @Override
    public void onInitializeClient() {
        // Set before any other setup, because Java reads this property when AWT first initialises;
        // setting it afterwards has no effect on AWT use in this process.
        System.setProperty("java.awt.headless", "false");
        NetworkHandlerClient.registerClient();
        registerPhotoViewCommand();

        // 使用 ScreenEvents 注入按钮 (Fabric)
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Runs after every screen init but acts only on the chat screen, where the first text
            // field among its children is taken as the chat input.
            if (screen instanceof class_408 chat) {
                // 找到聊天文本框
                class_342 chatField = null;
                for (class_364 child : chat.method_25396()) {
                    if (child instanceof class_342 tf) {
                        chatField = tf;
                        break;
                    }
                }

                // 按钮大小和位置
                int buttonWidth = 36;
                int buttonHeight = 20;
                int x, y;
                if (chatField != null) {
                    // 将文本框宽度缩小 (按钮宽度 + 4px)
                    int originalWidth = chatField.method_25368();
                    int newWidth = originalWidth - buttonWidth - 4;
                    chatField.method_25358(newWidth);

                    // 按钮紧贴在文本框右侧
                    x = chatField.method_46426() + newWidth + 2;
                    y = chatField.method_46427() - 10;
                } else {
                    // 找不到文本框则放在右下角
                    x = chat.field_22789 - buttonWidth - 2;
                    y = chat.field_22790 - 24;
                }

                // 创建带相机图标的按钮
                CyanButtonWidget photoButton = new CyanButtonWidget(x, y, buttonWidth, buttonHeight,
                        class_2561.method_43470("📷"), button -> {
                    // Opening needs a player in the world, otherwise the click does nothing; the
                    // chat screen is passed on as the parent.
                    if (client.field_1724 != null) {
                        // 打开文件路径输入界面
                        client.method_1507(new FilePathInputScreen(chat));
                    }
                });

                // 默认不获取焦点
                photoButton.method_25365(false);

                // 将按钮添加到聊天界面
                addButtonToScreen(chat, photoButton);
            }
        });

        // 监听客户端关闭事件，清理缓存
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            ClientImageManager.clear();
            PhotoChat.LOGGER.info(Localization.translate("log.client.cache_cleared"));
        });
    }

    private void registerPhotoViewCommand() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                    ClientCommandManager.literal("photochat_open")
                            .then(ClientCommandManager.argument("imageId", StringArgumentType.string())
                                    .executes(context -> {
                                        // The argument is a Brigadier string, so a single word or
                                        // a quoted string, and it must parse as a UUID before any
                                        // lookup happens.
                                        String imageId = StringArgumentType.getString(context, "imageId");
                                        class_310 client = class_310.method_1551();

                                        // 验证 UUID 格式
                                        try {
                                            UUID.fromString(imageId);
                                        } catch (IllegalArgumentException e) {
                                            client.field_1724.method_7353(
                                                    class_2561.method_43471("photochat.error.invalid_uuid")
                                                            .method_27694(style -> style.method_36139(0xFF0000)),
                                                    false
                                            );
                                            // 写日志
                                            PhotoChat.LOGGER.warn(Localization.translate("log.command.invalid_uuid", imageId));
                                            // Every path returns 1, so the command counts as
                                            // successful even when it only shows an error message.
                                            return 1;
                                        }

                                        // 从 ClientImageManager 获取图片数据
                                        ClientImageManager.ImageData imageData = ClientImageManager.getImageData(imageId);

                                        // Null means ClientImageManager has no data for that id
                                        // yet, which gets the orange not-ready message.
                                        if (imageData != null) {
                                            try {
                                                // The screen, and with it its texture, is built
                                                // right here in the command handler; only the switch
                                                // to it goes through method_16901. A failure while
                                                // building shows the red open-failed message
                                                // instead.
                                                ImageScreen screen = new ImageScreen(imageData);
                                                client.method_16901(() -> client.method_1507(screen));
                                                PhotoChat.LOGGER.info(Localization.translate("log.image.screen_opened", imageId));
                                            } catch (Exception e) {
                                                PhotoChat.LOGGER.error("Failed to open image screen: " + e.getMessage());
                                                e.printStackTrace();
                                                client.field_1724.method_7353(
                                                        class_2561.method_43471("photochat.error.image_open_failed")
                                                                .method_27694(style -> style.method_36139(0xFF0000)),
                                                        false
                                                );
                                            }
                                        } else {
                                            client.field_1724.method_7353(
                                                    class_2561.method_43471("photochat.error.image_not_ready")
                                                            .method_27694(style -> style.method_36139(0xFF8800)),
                                                    false
                                            );
                                            PhotoChat.LOGGER.warn(Localization.translate("log.image.not_found_in_clientimagemanager", imageId));
                                        }

                                        return 1;
                                    })
                            )
            );

            // 写日志
            PhotoChat.LOGGER.info(Localization.translate("log.client.command_registered"));
        });
    }
}
