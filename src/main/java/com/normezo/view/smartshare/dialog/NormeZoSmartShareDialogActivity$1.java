package com.normezo.view.smartshare.dialog;

class NormeZoSmartShareDialogActivity$1 {
}
