package com.belvatia.activity.photopicker.model

class TResult(val image: TImage?)
