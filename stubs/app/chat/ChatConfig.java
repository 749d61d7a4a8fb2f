/*
 * Stand-in for the chat SDK's ChatConfig (the codeyard chat SDK is not served; names are the
 * ones its callers use): the chat's settings, set by the app before the chat screen opens.
 */
package app.chat;

import android.app.Application;

public final class ChatConfig {
    public static final ChatConfig INSTANCE = new ChatConfig();

    private Application application;
    private String appName;
    private String fileProviderAuthority;
    private String apiUrl;
    private String socketUrl;
    private int emptyHeaderStyle;
    private int emptyDescriptionStyle;
    private String token;
    private String conversationId;

    private ChatConfig() {
    }

    public void initialize(Application application, String appName) {
        this.application = application;
        this.appName = appName;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public void setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public void setEmptyHeaderStyle(int emptyHeaderStyle) {
        this.emptyHeaderStyle = emptyHeaderStyle;
    }

    public void setEmptyDescriptionStyle(int emptyDescriptionStyle) {
        this.emptyDescriptionStyle = emptyDescriptionStyle;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
