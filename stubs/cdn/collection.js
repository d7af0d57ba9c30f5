{"NAME":"Cute Collection","VIEW.Title":"Cute Collection"}
