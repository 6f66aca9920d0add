package com.telmetor.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import io.socket.client.Socket;

public class ServiceData extends Service {
    public static String user, pass, tokenUser, socketId, namaUser;
    public static Socket socket;
    public static Bitmap photoProfile;
    public static Bitmap[] photoChat, photoContact, fotoTextChat;
    public static String IDConversationActive, IDConversationSpeakActive;
    public static int statGetContac, statGetUserProfile, statusGetAllCOnversation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
