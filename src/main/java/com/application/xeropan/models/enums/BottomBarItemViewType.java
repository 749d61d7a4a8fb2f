package com.application.xeropan.models.enums;

public enum BottomBarItemViewType {
}
