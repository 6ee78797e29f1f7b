package com.minovan.txy.activity;

import com.example.tongxinyuan.activity.BabyInformationActivity;

/** A classmate's information for the 同学录 (AddTecActivity; extras snumber, childorg, SNAME, childorgname). */
public class TecInformationActivity extends BabyInformationActivity {
}
