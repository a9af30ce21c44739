/*
 * Login screen: the button sends the trimmed e-mail and the password to the presenter, which
 * answers through onLoginSuccess or onLoginFailed. Success opens BaseActivity and closes this
 * screen; failure re-enables the button and shows an error.
 */
package com.solmelin.f45powerandroid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmelin.f45powerandroid.model.ResponseClass;
import com.solmelin.f45powerandroid.model.UserLogin;

import newcomponents.BaseActivity;
import newcomponents.presenter.LoginActivityPresenter;

/**
 * The start: goes straight on with a saved login, else asks for the studio's e-mail and password.
 */
public class LoginActivity extends AppCompatActivity implements LoginActivityPresenter.LoginActivityView {
    private LoginActivityPresenter presenter;
    private TextView loginError;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        loginError = findViewById(R.id.loginError);
        loginButton = findViewById(R.id.loginButton);
        presenter = new LoginActivityPresenter(this, this);
        loginButton.setOnClickListener(v -> {
            // Stays disabled until onLoginFailed re-enables it, so a second tap cannot send
            // another request while one is pending.
            loginButton.setEnabled(false);
            loginError.setText("");
            presenter.doLogin(new UserLogin(email.getText().toString().trim(), password.getText().toString()));
        });
        // Runs after the views and the listener are set up, so any callback it triggers finds them
        // ready.
        presenter.checkLogin();
    }

    @Override
    public void onLoginSuccess(ResponseClass response) {
        startActivity(new Intent(this, BaseActivity.class));
        // Finished so that Back from BaseActivity does not return to the login form.
        finish();
    }

    @Override
    public void onLoginFailed(ResponseClass response) {
        loginButton.setEnabled(true);
        // A null response carries no message, so a fixed connection message is shown instead of
        // calling getErrorMessage on null.
        loginError.setText(response == null ? "Login failed. Check your connection and try again." : response.getErrorMessage());
    }

    @Override
    protected void onDestroy() {
        // Tells the presenter to stop before the activity itself is torn down.
        presenter.onStop();
        super.onDestroy();
    }
}
