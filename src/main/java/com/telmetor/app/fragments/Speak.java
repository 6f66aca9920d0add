package com.telmetor.app.fragments;

public class Speak extends ListSpeak {
}
