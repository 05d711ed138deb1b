package com.torletro.youcammakeup.activity
